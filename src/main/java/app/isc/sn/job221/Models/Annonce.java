/*
 * Holds one job announcement's text fields as plain strings with getters and setters. Its three
 * constructors take parameters in different orders and fill different subsets, and any field a
 * constructor skips stays null.
 */
package app.isc.sn.job221.Models;

public class Annonce {

    // Propriétés du mmodèle
    private String title;
    private String resume;
    private String content;
    private String date_publish;
    private String image_annonce;
    private String ref_annonce;
    private String level_education;
    private String level_experience;





    /**
     * Full form, ordered title, content, education level, experience level, date, summary, image,
     * reference.
     */
    public Annonce(String title, String content, String level_education, String level_experience, String date_publish, String resume, String image_annonce, String ref_annonce) {
        this.title = title;
        this.content = content;
        this.level_education = level_education;
        this.level_experience = level_experience;
        this.date_publish = date_publish;
        this.resume = resume;
        this.image_annonce = image_annonce;
        this.ref_annonce = ref_annonce;
    }

    /**
     * Order here is date, summary, content, then title; callers must match it, since every
     * parameter is a String and the compiler cannot catch swapped arguments. Education and
     * experience levels stay null.
     */
    public Annonce(String date_publish, String resume, String content, String title, String image_annonce, String ref_annonce) {
        this.date_publish = date_publish;
        this.resume = resume;
        this.title = title;
        this.content = content;
        this.image_annonce = image_annonce;
        this.ref_annonce = ref_annonce;

    }

    public String getRef_annonce() {
        return ref_annonce;
    }

    public void setRef_annonce(String ref_annonce) {
        this.ref_annonce = ref_annonce;
    }

    public String getImage_annonce() {
        return image_annonce;
    }

    public void setImage_annonce(String image_annonce) {
        this.image_annonce = image_annonce;
    }

    /**
     * Only title, summary and date are set; content, image and reference stay null, so callers of
     * getImage_annonce must allow for null.
     */
    public Annonce(String title, String resume, String date_publish) {
        this.title = title;
        this.resume = resume;
        this.date_publish = date_publish;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    //------- Les guets et sets -------//
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLevel_education() {
        return level_education;
    }

    public void setLevel_education(String level_education) {
        this.level_education = level_education;
    }

    public String getLevel_experience() {
        return level_experience;
    }

    public void setLevel_experience(String level_experience) {
        this.level_experience = level_experience;
    }

    public String getDate_publish() {
        return date_publish;
    }

    public void setDate_publish(String date_publish) {
        this.date_publish = date_publish;
    }

}
