/*
 * Keeps the single current account and the server list, records each login through a content
 * provider, and hands login and logout to native methods. login stores the account and context,
 * writes the user row, starts the native login, then notifies every registered listener. logout
 * runs the native logout, clears the account and notifies listeners with the account that was
 * current, which may be null. isLogined needs both a valid server list, supplied through
 * setServers, and a current account.
 */
package com.dalmeza.guanker.handler;

import android.content.ContentValues;
import android.content.Context;

import com.dalmeza.guanker.providers.AccountProvider;
import com.dalmeza.guanker.tool.CameraModel;

import java.util.ArrayList;
import java.util.List;

public class AccountManager
{
	public static final String MAIN_SERVER = "http://203.0.113.10:38081/";
    private static final String TAG = "AccountManager";

    /**
     * Set by login and cleared by logout; reLoginSip and both isLogined methods read it.
     */
    private Account currentAccount = null;

    Context m_context;
    private ArrayList<OnAccountStateChanged> listeners = new ArrayList<OnAccountStateChanged>();
    private ServerModel servers;

    private AccountManager()
    {

    }

    private static AccountManager instance = null;

    public static AccountManager getInstance()
    {
        if (instance == null)
        {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * With bNotSavePass the paw column gets an empty string instead of the password. The row is
     * inserted before the native login, so it is written whatever that login returns.
     */
    public synchronized void login(Account account, Context context, boolean bNotSavePass)
    {
        currentAccount = account;
        m_context = context;

        ContentValues values = new ContentValues();
        values.put("user", account.account);
        values.put("paw", bNotSavePass ? "" : account.password);
        values.put("last_login", account.lastLogin);
        context.getContentResolver().insert(AccountProvider.CONTENT_URI, values);

        loginSip(account);

        for (OnAccountStateChanged lis : listeners)
        {
            lis.onLogin(account);
        }
    }

    public synchronized void logout()
    {
        // Captured before the field is cleared so listeners receive the account that was logged
        // out, or null if there was none.
        Account account = currentAccount;
        if (currentAccount != null)
        {
            logoutSip(currentAccount);
            currentAccount = null;
        }

        for (OnAccountStateChanged lis : listeners)
        {
            lis.onLogout(account);
        }
    }

    public void loginSip(Account account)
    {
        // The native call is asked to hash only when the stored password is not already an MD5
        // digest.
        if (login(account.account, account.password, !account.is_pass_md5)) {
        }
    }

    public ServerModel getServers()
    {
        return servers;
    }

    public void setServers(ServerModel s)
    {
        servers = s;
    }

    public void reLoginSip()
    {
        // Does nothing when no account is logged in.
        if (currentAccount != null)
            loginSip(currentAccount);
    }

    public void logoutSip(Account account)
    {
        if (logout(account.account, account.password)) {
        }
    }
    
    public boolean isLogined(Context context)
    {
        boolean bLogin = true;
        // Logged in means a server list that passes isValid plus a current account.
        if (servers == null || !servers.isValid() || currentAccount == null)
        {
        	bLogin = false;
        }

        if (!bLogin)
        {
            return false;
        }
        return true;
    }
    
    public boolean isLogined()
    {
        boolean bLogin = true;
        if (servers == null || !servers.isValid() || currentAccount == null)
        {
        	bLogin = false;
        }

        if (!bLogin)
        {
            return false;
        }
        return true;
    }

    public synchronized void addAccountStateChangedListener(OnAccountStateChanged listener)
    {
        // Null is ignored; the list keeps duplicates, so a listener added twice is notified twice,
        // and remove drops only one copy.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void removeAccountStateChangedListener(OnAccountStateChanged listener)
    {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public synchronized Account getCurrentAccount()
    {
        return currentAccount;
    }

    /**
     * Native methods; their Java callers are loginSip and logoutSip.
     */
    private native boolean login(String username, String password, boolean bNeedMd5);
    private native boolean logout(String username, String password);

    public native boolean setSipHost(String host, String port);


    public static Account getLocalArchive(String user){
        return null;
    }

    public static void removeDevice(Account account){

    }

    public static List<CameraModel> getCameras(Account account){
        return null;
    }

	/**
	 * Callbacks run on whichever thread calls login or logout, while that thread holds the
	 * manager's lock.
	 */
	public interface OnAccountStateChanged
    {
        public void onLogin(Account account);
        public void onLogout(Account account);
    }

}
