/*
 * Not an Activity itself: a helper that holds an Activity context and a Connection whose public
 * fields carry the transaction, game, realm and character settings. The change and set methods
 * write those fields; each transaction method copies them into Intent extras and starts
 * MyCardActivity_Intent from the stored context. The setters therefore have to run before a
 * transaction call for their values to be sent. The three transaction methods differ only in where
 * CP_TxID and the price text come from.
 */
package tw.com.beltetia.mycardsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import tw.com.beltetia.libraries.Connection;

public class MyCardActivity{
	
    Context mContext = null;
    Connection connection = null;
    
    /**
     * Taking an Activity lets startActivity run without FLAG_ACTIVITY_NEW_TASK; the Connection is
     * created fresh here, so its settings start from Connection's own defaults.
     */
    public  MyCardActivity(Activity context) {
        this.mContext = context;
        connection = new Connection();
                       
    }
      
	public void changeRealm(String realmID, String realmName){
		
		connection.changeRealm(realmID, realmName);
	}
	
	public void changeCharacter(String characterID, String characterName){
	
		connection.changeCharacter(characterID, characterName);
	}
	
	/**
	 * Sets the transaction id read by the two-argument callUniqueTransaction; the other
	 * transaction methods take it as an argument instead.
	 */
	public void changeCP_TxID(String TxID){
		connection.CP_TxID = TxID;
	}
	
	public void changeRealm_ID(String Realm_ID ){
		connection.Realm_ID = Realm_ID;
	}
	
	
	public void changeRealm_Name(String Realm_Name ){
		connection.Realm_Name = Realm_Name;
	}
	
	public void changeCharacter_ID(String Character_ID){
		connection.Character_ID = Character_ID;
	}
	
	public void changeCharacter_Name(String Character_Name){
		connection.Character_Name =  Character_Name;
	}
	   
    /**
     * Parameters come name first and ID second, the reverse of changeRealm, and are swapped back
     * on the call.
     */
    public void setRealm(String realmName, String realmID){		
		changeRealm(realmID,realmName);
	}
	
	/**
	 * Name first and ID second, the reverse of changeCharacter, swapped back on the call.
	 */
	public void setCharacter(String characterName, String characterID){		
		changeCharacter(characterID, characterName);
	}	

	/**
	 * Sends the price as decimal text under "NTD", so 150 becomes "150", along with
	 * connection.CP_TxID and the stored game, realm, character, key and flag values.
	 */
	public void callUniqueTransaction(int price, String productDesc){
		
			  Intent intent = new Intent(mContext, MyCardActivity_Intent.class);
			  
		        intent.putExtra("CP_TxID", connection.CP_TxID);
				intent.putExtra("Product_Desc", productDesc);
				intent.putExtra("NTD", price+"");
								
				intent.putExtra("GameID", connection.Game_ID);
				
				intent.putExtra("Realm_ID", connection.Realm_ID);
				intent.putExtra("Realm_Name", connection.Realm_Name);
				
				intent.putExtra("Character_ID", connection.Character_ID);
				intent.putExtra("Character_Name", connection.Character_Name);
				
				intent.putExtra("CompanySecurityKey", connection.CompanySecurityKey);
				intent.putExtra("showDebugger", connection.showDebugger);
				intent.putExtra("isTestServer", connection.isTestServer);	
				
				mContext.startActivity(intent);
				
	}
  
	/**
	 * Uses the given CP_TxID for this one Intent without storing it in connection.
	 */
	public void callUniqueTransaction(int price, String productDesc, String CP_TxID){
		
		Intent intent = new Intent(mContext, MyCardActivity_Intent.class);
		
		 intent.putExtra("CP_TxID", CP_TxID);
			intent.putExtra("Product_Desc", productDesc);
			intent.putExtra("NTD", price+"");
							
			intent.putExtra("GameID", connection.Game_ID);
			
			intent.putExtra("Realm_ID", connection.Realm_ID);
			intent.putExtra("Realm_Name", connection.Realm_Name);
			
			intent.putExtra("Character_ID", connection.Character_ID);
			intent.putExtra("Character_Name", connection.Character_Name);
			
			intent.putExtra("CompanySecurityKey", connection.CompanySecurityKey);
			intent.putExtra("showDebugger", connection.showDebugger);
			intent.putExtra("isTestServer", connection.isTestServer);	
			
			mContext.startActivity(intent);
	  
	}
	
	/**
	 * The price arrives as a string and is passed on unchanged, so its format is up to the caller;
	 * the argument order is description, price, then transaction id.
	 */
	public void makeTransaction(String productDesc, String price, String CP_TxID){
		
		Intent intent = new Intent(mContext, MyCardActivity_Intent.class);
		
			intent.putExtra("CP_TxID", CP_TxID);
			intent.putExtra("Product_Desc", productDesc);
			intent.putExtra("NTD", price);
							
			intent.putExtra("GameID", connection.Game_ID);
			
			intent.putExtra("Realm_ID", connection.Realm_ID);
			intent.putExtra("Realm_Name", connection.Realm_Name);
			
			intent.putExtra("Character_ID", connection.Character_ID);
			intent.putExtra("Character_Name", connection.Character_Name);
			
			intent.putExtra("CompanySecurityKey", connection.CompanySecurityKey);
			intent.putExtra("showDebugger", connection.showDebugger);
			intent.putExtra("isTestServer", connection.isTestServer);	
			
			mContext.startActivity(intent);
	  
	}
	

}
