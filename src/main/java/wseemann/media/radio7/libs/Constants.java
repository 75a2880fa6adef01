/*
 * Shared mutable static settings; StreamRadio builds its stream address from ip and puerto each
 * time it starts.
 */
package wseemann.media.radio7.libs;

public class Constants {
    public static  String server_url = "http://radio-host.example/";

    public static String ip = "";
    public static String puerto = "";
    public static String email = "contacto@mail.example";

    public static String nombre_radio = "Emisora Demo";
    public static String logo_eo = "http://radio-host.example/img/logo.png";

}
