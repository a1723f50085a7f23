/*
 * Declares a Retrofit endpoint that posts a reply to a specific job offer, identified by
 * ref_annonce, as a form-encoded body to /api/save_submission. The outcome is delivered
 * asynchronously to the Callback.
 */
package app.isc.sn.job221.Services;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ReponseOffre {

    @FormUrlEncoded
    @POST("/api/save_submission")
    void apply(@Field("ref_annonce") String ref_annonce,
               @Field("civilite") String civilite,
               @Field("nom") String nom,
               @Field("prenom") String prenom,
               @Field("telephone") String telephone,
               @Field("email") String email,
               @Field("domaine") String domaine,
               @Field("niveau_experience") String niveau_experience,
               @Field("emploi_recherche") String emploi_recherche,
               @Field("niveau_etude") String niveau_etude,
               Callback<Response> callback
    );
}
