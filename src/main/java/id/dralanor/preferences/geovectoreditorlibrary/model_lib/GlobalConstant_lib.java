/*
 * Holds the server base URL and the endpoint paths, taking the base URL from the survey.base_url
 * system property when it is set.
 */
package id.dralanor.preferences.geovectoreditorlibrary.model_lib;

public class GlobalConstant_lib {

    public static final String base_url = System.getProperty("survey.base_url", "https://survey-server.example/web/");
    /**
     * A literal, so it is a compile-time constant usable in Retrofit annotations; base_url is
     * computed and could not be used there.
     */
    public static final String insert_url = "mobile-survey/api/insert";
    public static final String foto = "uploads/entity/";
    public static final String insert_databaru = "mobile-survey/api/add";

}
