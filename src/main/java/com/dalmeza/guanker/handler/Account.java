/*
 * Holds one user's name, password and login status; the two-argument constructor rejects a null
 * name or password with IllegalArgumentException.
 */
package com.dalmeza.guanker.handler;

public class Account
{
	public static final int STATUS_LOGOUT = 0;
	public static final int STATUS_LOGIN = 1;
	public static final int STATUS_LOGIN_ING = 2;
	
    public String account;
    public String password;
    public long lastLogin;
    /**
     * When true, password already holds an MD5 digest, so callers pass it on without hashing it
     * again.
     */
    public boolean is_pass_md5 = false;

    public int status = STATUS_LOGOUT;

    public Account(){

    }
    
    public Account(String account, String password)
    {
        if (account == null || password == null)
        {
            throw new IllegalArgumentException("Account or pwd is null!");
        }
        this.account = account;
        this.password = password;

    }
}
