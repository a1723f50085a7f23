package app.isc.sn.job221.Models;

/**
 * One application as listed on the Candidature screen; the fields are filled directly.
 */
public class Candidat {

    public String statut;
    public String date_candidature;
    public String ref_annonce;

    public String getStatut() {
        return statut;
    }

    public String getDate_candidature() {
        return date_candidature;
    }

    public String getRef_annonce() {
        return ref_annonce;
    }
}
