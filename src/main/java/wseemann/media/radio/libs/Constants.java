/*
 * Holds the station's settings as mutable statics. StreamRadio builds its stream address from ip
 * and puerto.
 */
package wseemann.media.radio.libs;

public class Constants {
    public static String server_url = "http://radio-server.example/";
    public static String ip = "";
    public static String puerto = "";
    public static String email = "info@radio-station.example";
    public static String nombre_radio = "Demo Radio";
    public static String logo_eo = "http://radio-server.example/img/logo.png";
}
