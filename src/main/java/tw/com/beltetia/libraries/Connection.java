package tw.com.beltetia.libraries;

import com.syvitia.sdk.service.network.http.HTTPClientImpl;

import java.net.URL;

/**
 * The settings of one MyCard billing session: the game's ID and security key, the realm and
 * character paying, the game's transaction ID, and which MyCard servers to use.
 */
public class Connection {

    /**
     * The game's ID and security key given by MyCard; a game puts its own here.
     */
    private static final String GAME_ID = "YOUR_MYCARD_GAME_ID";
    private static final String COMPANY_SECURITY_KEY = "YOUR_MYCARD_SECURITY_KEY";

    public String Game_ID;
    public String Realm_ID = "";
    public String Realm_Name = "";
    public String Character_ID = "";
    public String Character_Name = "";
    public String CompanySecurityKey;
    public String CP_TxID = "";
    public boolean showDebugger = false;
    public boolean isTestServer = false;

    public Connection() {
        this.Game_ID = GAME_ID;
        this.CompanySecurityKey = COMPANY_SECURITY_KEY;
    }

    public Connection(String GameID, String Realm_ID, String Realm_Name, String Character_ID, String Character_Name,
            String CompanySecurityKey, Boolean showDebugger, Boolean isTestServer) {
        this.Game_ID = GameID;
        this.Realm_ID = Realm_ID;
        this.Realm_Name = Realm_Name;
        this.Character_ID = Character_ID;
        this.Character_Name = Character_Name;
        this.CompanySecurityKey = CompanySecurityKey;
        this.showDebugger = showDebugger;
        this.isTestServer = isTestServer;
    }

    public void changeRealm(String realmID, String realmName) {
        this.Realm_ID = realmID;
        this.Realm_Name = realmName;
    }

    public void changeCharacter(String characterID, String characterName) {
        this.Character_ID = characterID;
        this.Character_Name = characterName;
    }

    /**
     * The address of a MyCard page or service, on the stand-in server when sdk.server is set.
     */
    public static String serverURL(String url) {
        try {
            return HTTPClientImpl.serverURL(new URL(url)).toString();
        } catch (Exception e) {
            return url;
        }
    }
}
