/*
 * Declares a Retrofit endpoint that posts an unsolicited job application as a form-encoded body to
 * /api/save_candidate. Each String parameter becomes the form field named in its annotation. The
 * void return with a Callback makes Retrofit run the call asynchronously and deliver the raw
 * Response or the error to that callback.
 */
package app.isc.sn.job221.Services;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface CandidatureSpontanee {

    /**
     * Retrofit encodes each parameter as a form field. The trailing Callback is not a field; it
     * receives the outcome.
     */
    @FormUrlEncoded
    @POST("/api/save_candidate")
    void apply(@Field("civilite") String civilite,
               @Field("nom") String nom,
               @Field("prenom") String prenom,
               @Field("telephone") String telephone,
               @Field("email") String email,
               @Field("adresse") String adresse,
               @Field("domaine") String domaine,
               @Field("domaine_recherche") String domaine_recherche,
               @Field("niveau_experience") String niveau_experience,
               @Field("emploi_recherche") String emploi_recherche,
               @Field("niveau_etude") String niveau_etude,
               @Field("ville") String ville,
               @Field("pays") String pays,
                Callback<Response> callback
    );
}
