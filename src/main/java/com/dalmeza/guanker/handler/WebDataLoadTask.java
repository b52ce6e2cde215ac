/*
 * Sends one HTTP request off the main thread and reports the body, or an error marker, to a
 * callback on the main thread. The static request helpers build a task, attach the current account
 * from the account manager and run it on an executor the caller supplies. doInBackground passes
 * the task's settings to sendXML, which attaches the user name with the MD5 password, retries a
 * 401 with the realm from the challenge, and returns either the response text or the status code
 * as text. onPostExecute turns the literal "error" or a code of 400 or more into the isError flag.
 */
package com.dalmeza.guanker.handler;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dalmeza.guanker.R;

import java.net.URL;
import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class WebDataLoadTask extends AsyncTask<String, Void, String>
{
    private static final String TAG = "WebDataLoadTask";

    String url;
    Account account;
    String realm;
    String content;
    boolean m_bUseGet = false;
    boolean m_bUseXml = true;

    /**
     * postData must be non-null even for GET, because doInBackground rejects a null value before
     * sending.
     */
    public WebDataLoadTask(String url, String postData, OnWebDataLoadCallback callback)
    {
        this.url = url;
        this.content = postData;
        mOnWebDataLoadCallback = callback;
    }

    @Override
    protected String doInBackground(String... strings)
    {
        String result = null;

        // Thrown outside the try below, so this case never reaches the callback's onPostExecute.
        if (url == null || content == null)
        {
            throw new IllegalArgumentException("url or postData is invalid.");
        }

        try
        {
            result = sendXML(url, content, account, realm, 0, m_bUseGet, m_bUseXml);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = "error";
        }

        // Every failure becomes the string "error", so onPostExecute always receives a non-null
        // string.
        if (result == null)
            result = "error";

        return result;
    }

    @Override
    protected void onPostExecute(String s)
    {
        super.onPostExecute(s);
        boolean isError = s.equals("error");
        // Short results are HTTP status codes returned by sendXML
        if (s.length() <= 3) {
            try {
                // Example: "401" parses to 401 and sets isError, "200" leaves it false, and a
                // short body such as "ok" fails to parse and keeps the earlier value.
                if (Integer.parseInt(s) >= 400) {
                    isError = true;
                }
            } catch (NumberFormatException e) {
            }
        }
        if (mOnWebDataLoadCallback != null) {
            mOnWebDataLoadCallback.onPostExecute(s, isError);
        }
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        if (mOnWebDataLoadCallback != null) {
            mOnWebDataLoadCallback.onPreExecute();
        }
    }

    public interface OnWebDataLoadCallback {
        public void onPreExecute();
        public void onPostExecute(String result, boolean isError);
    }

    /**
     * May be null; both hooks check before calling it.
     */
    OnWebDataLoadCallback mOnWebDataLoadCallback = null;

    public Account getAccount()
    {
        return account;
    }

    public void setAccount(Account account)
    {
        this.account = account;
    }

    public void useGet(boolean bUse) {
        this.m_bUseGet = bUse;
    }

    public void useXml(boolean bUse) {
        this.m_bUseXml = bUse;
    }

    /**
     * tryCount counts 401 retries and callers start it at 0. Each call builds its own client and
     * shuts its connection manager down before returning a result.
     */
    public static String sendXML(String httpurl, String xml, Account account, String realm,
                                 final int tryCount, boolean bUseGet, boolean bUseXml) throws Exception
    {
        URL url = new URL(httpurl);
        DefaultHttpClient client = new DefaultHttpClient();
        // 15000 ms for connecting and the same for waiting on data.
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
        Log.d("dbg2", "sendXML 111 bUseGet:" + bUseGet + " bUseXml:" + bUseXml);

        if (account != null)
        {
            String username = account.account;
            // The server always receives the MD5 digest: a stored digest is used as is, a plain
            // password is hashed with SecurityUtil.
            String pass = (account.is_pass_md5) ? account.password : SecurityUtil.getMD5forString(account.password);
            UsernamePasswordCredentials upc = new UsernamePasswordCredentials(username, pass);

            String strHost = url.getHost();
            int iPort = url.getPort();
            // Binds the credentials to this URL's host and port; getPort gives -1 when the URL has
            // no explicit port, which AuthScope treats as any port, and a null realm matches any
            // realm.
            AuthScope as = new AuthScope(strHost, iPort, realm);

            BasicCredentialsProvider bcp = new BasicCredentialsProvider();
            bcp.setCredentials(as, upc);

            client.setCredentialsProvider(bcp);
        }

        HttpResponse response;
        // GET ignores xml entirely; POST sends it as UTF-8 with an XML or form content type.
        if (bUseGet)
        {
            HttpGet request = new HttpGet(httpurl);
            response = client.execute(request);
        }
        else
        {
            HttpPost request = new HttpPost(httpurl);

            StringEntity postData = new StringEntity(xml, "UTF-8");

            if (bUseXml) {
                postData.setContentType("text/xml; charset=utf-8");
            } else {
                postData.setContentType("application/x-www-form-urlencoded");
            }
            request.setEntity(postData);
            response = client.execute(request);
        }
        final int code = response.getStatusLine().getStatusCode();

        Header[] headers = response.getAllHeaders();
        // The incoming realm is dropped so a retry uses only the realm this response's challenge
        // supplies, or null if it has none.
        realm = null;
        if (code == HttpStatus.SC_UNAUTHORIZED)
        {
            // Retry with the realm taken from the digest challenge
            headers = response.getHeaders("WWW-Authenticate");
            for (org.apache.http.Header header : headers)
            {
                org.apache.http.HeaderElement[] elem = header.getElements();
                for (org.apache.http.HeaderElement e : elem)
                {
                    // The challenge is split into name-value pairs, so the scheme word and the
                    // first parameter form one name, "Digest realm"; a realm given in a later
                    // position does not match.
                    if (e.getName().equals("Digest realm"))
                    {
                        realm = e.getValue();
                    }
                }
            }
            // Calls with tryCount 0 through 3 retry, so one request makes at most five attempts;
            // after the fifth 401 the code falls through and returns "401".
            if (tryCount < 4)
            {
                client.getConnectionManager().shutdown();
                return sendXML(httpurl, xml, account, realm, tryCount + 1, bUseGet, bUseXml);
            }
        }

        // Any status other than 200, including other 2xx codes, is returned as its number in text,
        // for example "404", which onPostExecute flags as an error.
        if (code != HttpStatus.SC_OK)
        {
            client.getConnectionManager().shutdown();
            return Integer.toString(code);
        }

        // UTF-8 is used only when the response declares no charset.
        String strResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
        client.getConnectionManager().shutdown();
        return strResult;
    }

    public static void request(String url, String postData, OnWebDataLoadCallback callback,
                               Executor exec, Context context)
    {
        // Defaults to POST with an XML body.
        request(url, postData, callback, exec, context, false, true);
    }

    public static void request(String url, String postData, OnWebDataLoadCallback callback,
                               Executor exec, Context context, boolean useGet, boolean useXml)
    {
        WebDataLoadTask task = new WebDataLoadTask(url, postData, callback);
        Account account = AccountManager.getInstance().getCurrentAccount();

        // Without a valid server list and a current account the user sees a toast, no request is
        // made and the callback is never called.
        if (!AccountManager.getInstance().isLogined(context))
        {
            Toast.makeText(context, R.string.did_not_login, 1000).show();
        }
        else
        {
            task.setAccount(account);
            task.useGet(useGet);
            task.useXml(useXml);
            // If executeOnExecutor throws, for example when the executor rejects the task, nothing
            // is reported and the callback is not called.
            try
            {
                task.executeOnExecutor(exec);
            }
            catch (Exception e)
            {
            }
        }
    }
    /**
     * Unlike the overload above, this checks only for a current account, not a valid server list,
     * and keeps the default POST with XML; the given realm narrows the first attempt's
     * credentials.
     */
    public static void request(String url, String postData, OnWebDataLoadCallback callback,
                               Executor exec, Context context, String realm)
    {
        WebDataLoadTask task = new WebDataLoadTask(url, postData, callback);
        Account account = AccountManager.getInstance().getCurrentAccount();

        if (account == null)
        {
            Toast.makeText(context, R.string.did_not_login, 1000).show();
        }
        else
        {
            task.setAccount(account);
            task.realm = realm;
            try
            {
                task.executeOnExecutor(exec);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * No credentials are attached, so a 401 is retried without any and ends as "401" after five
     * attempts.
     */
    public static void requestWithoutAccount(String url, String postData, OnWebDataLoadCallback callback,
                               Executor exec, Context context)
    {
        WebDataLoadTask task = new WebDataLoadTask(url, postData, callback);

        try
        {
            task.executeOnExecutor(exec);
        }
        catch (Exception e)
        {
        }
    }
}
