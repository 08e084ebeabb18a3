/*
 * Plain holder of public settings with fixed defaults; App.getMyMusic hands out a new default
 * instance when none has been set.
 */
package lanlevan.downloader.beans;

public class MyMusic {
    public boolean isShowYT = true;
    public boolean isShowAd = true;
    public int version = 3;
    public int Random = 3;
    public String updateInfo = "com.musicpro.downloader.jics";
    public boolean forceUpdate = false;
    public boolean update = false;
    public String cookie = "1";

    public boolean isOnAppStore = true;
    public int popupProbability = 1;
    public  int vk=2;
    public String kwCookie= "YOUR_KW_COOKIE";

    public  int getHot=2;
}
