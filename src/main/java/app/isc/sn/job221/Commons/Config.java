package app.isc.sn.job221.Commons;

/**
 * Server root and the choices shown by the profile spinners. The lists hold no hint: the
 * spinner shows its own hint at position 0, so entry i sits at position i + 1.
 */
public class Config {

    // Racine du serveur, les web services sont sous REC_URL + "webservices/<nom>"
    public static String REC_URL = System.getProperty("job221.rec_url", "https://recruit.example/REC/");

    public static String[] listePays = {"Sénégal", "Mali", "Côte d'Ivoire", "Guinée", "Mauritanie", "Gambie", "France", "Autre"};

    public static String[] listePaysEng = {"Senegal", "Mali", "Ivory Coast", "Guinea", "Mauritania", "Gambia", "France", "Other"};

    // genre "f" -> position 2 (Madame), "fe" -> position 3 (Mademoiselle), sinon position 1 (Monsieur)
    public static String[] civilite = {"Monsieur", "Madame", "Mademoiselle"};

    public static String[] civiliteEng = {"Mr", "Mrs", "Miss"};

    public static String[] listeDomaine = {"Informatique", "Finance", "Commerce", "Marketing", "Ressources humaines", "Santé", "Autre"};

    public static String[] listeDomaineRech = {"Informatique", "Finance", "Commerce", "Marketing", "Ressources humaines", "Santé", "Autre"};

    public static String[] listeNiveauEtude = {"Sans diplôme", "Bac", "Bac+2", "Licence", "Master", "Doctorat"};

    public static String[] listeNiveauExp = {"Débutant", "Moins de 2 ans", "2 à 5 ans", "5 à 10 ans", "Plus de 10 ans"};

    public static String[] listeTypeEmploi = {"CDI", "CDD", "Stage", "Intérim", "Freelance"};
}
