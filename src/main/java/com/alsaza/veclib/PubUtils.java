/*
 * Static helpers shared across the app: number and JSON field conversion with fallback values,
 * HTTP and HTTPS requests that return either the server's text or a locally built
 * {"CODE":1,"MSG":...} string, local file writing and deletion, resolution of picker results to
 * file paths, Android dialogs and toasts, and a line-based TCP protocol for sending and receiving
 * files. The socket transfer methods do blocking I/O on the caller's thread. They report failures
 * through UIShowMsgCh or UIShowMsgEn, which post a dialog to the given Activity's UI thread. Most
 * methods catch exceptions and turn them into a default value, false, or a log entry, so callers
 * must check return values rather than expect exceptions.
 */
package com.alsaza.veclib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Has no fields and only static methods, plus two callback interfaces used by the dialog helpers.
 * Dialog and toast methods must run on a UI thread; the socket methods therefore go through the
 * UIShow* wrappers instead of calling ShowMsg* directly.
 */
public class PubUtils {
    /**
     * Parses through Str2Float and then rounds to the nearest int: "2.5" gives 3, "-2.5" gives -2
     * (Math.round rounds half toward positive infinity), and "abc" gives rv because Str2Float
     * hands back rv as a float, which rounds back to rv.
     */
    public static int Str2Int(String s,int rv) {
        // Null and empty input return rv before any parsing is attempted.
        if(s==null) return rv;
        if(s.length()==0) return rv;
        try
        {
            // Values beyond the int range are clamped by Math.round, so "1e20" yields 2147483647.
            return Math.round(Str2Float(s,rv));
        }
        catch (NumberFormatException ex)
        {
            return rv;
        }
    }
    /**
     * Float.parseFloat accepts surrounding whitespace, exponent forms such as "1e3", and "NaN" or
     * "Infinity"; any other text falls back to rv.
     */
    public static float Str2Float(String s,float rv) {
        if(s==null) return rv;
        if(s.length()==0) return rv;
        try
        {
            return Float.parseFloat(s);
        }
        catch (NumberFormatException ex)
        {
            return rv;
        }
    }
    public static String Str2IntStr(String s) {
        // Null, empty and the literal text "null" all become "0"; any other string is returned
        // unchanged without checking that it is numeric.
        if(s==null || s.isEmpty()|| s.compareTo("null")==0) return "0";
        return s;
    }


    /**
     * Sends postDataMsg as the raw body of a POST and returns the response text. A 200 returns the
     * normal body and a 500 returns the error-stream body. Any other status, and any exception,
     * returns a locally formatted {"CODE":1,...} string, so callers get a String on every path.
     */
    public static String postGetJson(String uri, String postDataMsg) {
        URL url = null;
        try {
            url = new URL(uri);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Connect timeout is 10 s and read timeout is 60 s; either one expiring throws into
            // the catch below.
            con.setConnectTimeout(10000);
            con.setReadTimeout(60000);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("ACCEPT-LANGUAGE", "zh-hans");
            con.setDoInput(true);
            // Output must be enabled before getOutputStream is called, or writing the body fails.
            con.setDoOutput(true);
            con.setUseCaches(false); // Post 请求不能使用缓存

            con.connect();

            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            dos.write(postDataMsg.getBytes());

            dos.flush();
            dos.close();

            // getResponseCode completes the exchange and reads the status line, so it must come
            // after the body stream has been flushed and closed.
            int respondCode = con.getResponseCode();//返回的响应码，200是成功
            Log.d("respondCode", "respondCode=" + respondCode);
            Log.d("type", "type=" + con.getContentType());
            Log.d("encoding", "encoding=" + con.getContentEncoding());
            Log.d("length", "length=" + con.getContentLength());//返回数据长度，没有是为-1
            if (respondCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = con.getInputStream();
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                int len = 0;
                // Copies the body in 1 KB chunks until read returns -1 at end of stream.
                while ((len = inputStream.read(buffer)) != -1) {
                    arrayOutputStream.write(buffer, 0, len);
                }
                inputStream.close();
                arrayOutputStream.close();

                // Decodes with the default charset and ignores any charset named in Content-Type.
                String result = new String(arrayOutputStream.toByteArray());
                Log.d("Common", result);
                return result;
            }
            else if (respondCode == 500)
            {
                // For status codes of 400 and above, getInputStream throws, so a 500 body can only
                // be read from the error stream.
                InputStream inputStream = con.getErrorStream();
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    arrayOutputStream.write(buffer, 0, len);
                }
                inputStream.close();
                arrayOutputStream.close();

                String result = new String(arrayOutputStream.toByteArray());
                Log.d("Common", result);
                return result;
            }
            else
            {
                // For example, a 404 produces {"CODE":1,"MSG":"错误:404"}.
                return String.format("{\"CODE\":1,\"MSG\":\"错误:%d\"}",respondCode);
            }
        } catch (Exception e) {
            // A bad URL, DNS failure or timeout all land here, with the exception message placed
            // in MSG.
            return String.format("{\"CODE\":1,\"MSG\":\"网络无法访问:%s\"}",e.getMessage());
        }
    }

    /**
     * Sends a request with a caller-chosen method and headers. A body is written as UTF-8 only
     * when strParam is non-empty, so pass "" for a bodiless GET. strParam must not be null:
     * length() would throw, and the catch would return the 网络无法访问 string. Only status 200 returns
     * server text; every other status, including 500, returns the local error string.
     */
    public static String HttpGetJson(String uri, String strParam, Map<String, String> headerParam, String method) {
        URL url = null;
        try {
            url = new URL(uri);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(15000);
            // setRequestMethod must precede connect(). An unknown method throws ProtocolException,
            // which the outer catch converts into the error string.
            con.setRequestMethod(method);
            //设置请求头的信息
            if (headerParam != null){
                // Walks exactly size() entries of the header map. setRequestProperty replaces any
                // earlier value under the same name, so these headers override the defaults.
                Iterator headerIt=headerParam.entrySet().iterator();
                int szCnt=headerParam.size();
                for(int i=0;i<szCnt;i++){
                    Map.Entry<String,String> curit=(Map.Entry<String,String>) headerIt.next();
                    con.setRequestProperty(curit.getKey(),curit.getValue());
                }
            }
            con.setDoInput(true);
            if(strParam.length()>0)
                con.setDoOutput(true);
            else
                con.setDoOutput(false);
            con.setUseCaches(false); // Post 请求不能使用缓存
            con.connect();

            if(strParam.length()>0)
            {
                // The writer is flushed so every body byte reaches the connection before
                // getResponseCode sends the request.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
                outputStreamWriter.write(strParam);
                outputStreamWriter.flush();
            }


            int respondCode = con.getResponseCode();//返回的响应码，200是成功
            Log.d("respondCode", "respondCode=" + respondCode);
            Log.d("type", "type=" + con.getContentType());
            Log.d("encoding", "encoding=" + con.getContentEncoding());
            Log.d("length", "length=" + con.getContentLength());//返回数据长度，没有是为-1
            // A 201 or any other non-200 success code is still reported as an error here, unlike
            // in HttpsGetJson.
            if (respondCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = con.getInputStream();
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    arrayOutputStream.write(buffer, 0, len);
                }
                inputStream.close();
                arrayOutputStream.close();

                String result = new String(arrayOutputStream.toByteArray());
                Log.d("Common", result);
                return result;
            }
            else
            {
                return String.format("{\"CODE\":1,\"MSG\":\"错误:%d\"}",respondCode);
            }
        } catch (Exception e) {
            return String.format("{\"CODE\":1,\"MSG\":\"网络无法访问:%s\"}",e.getMessage());
        }
    }

    /**
     * Parses one X.509 certificate from an asset file, reading assets through the context returned
     * by EasyApplication.getContext(). The stream is closed in finally even when parsing fails.
     * IOException and CertificateException propagate to the caller; HttpsGetJson turns them into
     * its error string.
     */
    public static X509Certificate getX509Certificate(String fileName) throws IOException, CertificateException {
        AssetManager am = EasyApplication.getContext().getAssets();
        InputStream caInput = am.open(fileName);
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(caInput);
            return c;
        } finally {
            caInput.close();
        }
    }

    /**
     * Works like HttpGetJson over HTTPS, but builds a trust store that contains only the asset
     * certificate named certName, so the server chain must validate against that certificate.
     * Statuses 200 and 201 return the normal body; every other status returns the error-stream
     * body, so server-side error JSON reaches the caller. Timeouts are 5 s for connect and 15 s
     * for read.
     */
    public static String HttpsGetJson(String uri, String strParam, Map<String, String> headerParam, String method,String certName) {
        URL url = null;
        try {
            url = new URL(uri);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null) initialises an empty keystore; without it, setCertificateEntry throws
            // KeyStoreException.
            keyStore.load(null);
            // certName serves both as the keystore alias and as the asset file name.
            keyStore.setCertificateEntry(certName, getX509Certificate(certName));
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            // Null key managers mean no client certificate is presented; only server trust is
            // customised.
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            con.setHostnameVerifier(
                    new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // Delegates to the platform default verifier, so hostname checking is
                            // the same as for an ordinary HTTPS connection.
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    });
            // The socket factory applies only to this connection and must be set before connect().
            con.setSSLSocketFactory(sslSocketFactory);
            con.setRequestMethod(method);
            con.setReadTimeout(15*1000);
            con.setConnectTimeout(5*1000);
            con.setDoInput(true);
            if(strParam.length()>0)
                con.setDoOutput(true);
            else
                con.setDoOutput(false);
            con.setRequestProperty("Connection", "Keep-Alive");
            // These two default headers come before the caller's headers, so a header in
            // headerParam with the same name replaces them.
            con.setRequestProperty("ACCEPT-LANGUAGE", "zh-hans");
            //设置请求头的信息
            if (headerParam != null){
                Iterator headerIt=headerParam.entrySet().iterator();
                int szCnt=headerParam.size();
                for(int i=0;i<szCnt;i++){
                    Map.Entry<String,String> curit=(Map.Entry<String,String>) headerIt.next();
                    con.setRequestProperty(curit.getKey(),curit.getValue());
                }
            }
            con.setUseCaches(false); // Post 请求不能使用缓存
            con.connect();

            if(strParam.length()>0)
            {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
                outputStreamWriter.write(strParam);
                outputStreamWriter.flush();
            }

            int respondCode = con.getResponseCode();//返回的响应码，200是成功
            // 201 Created is accepted alongside 200 for APIs that create resources.
            if (respondCode == HttpURLConnection.HTTP_OK || respondCode == HttpURLConnection.HTTP_CREATED) {
                InputStream inputStream = con.getInputStream();
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    arrayOutputStream.write(buffer, 0, len);
                }
                inputStream.close();
                arrayOutputStream.close();

                String result = new String(arrayOutputStream.toByteArray());
                Log.d("Common", result);
                return result;
            }
            else
            {
                // getErrorStream returns null when the server sent no error body; the resulting
                // NullPointerException is caught below and becomes the 网络无法访问 string.
                InputStream inputStream = con.getErrorStream();
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    arrayOutputStream.write(buffer, 0, len);
                }
                inputStream.close();
                arrayOutputStream.close();

                String result = new String(arrayOutputStream.toByteArray());
                Log.d("Common", result);
                return result;
            }
        } catch (Exception e) {
            return String.format("{\"CODE\":1,\"MSG\":\"网络无法访问:%s\"}",e.getMessage());
        }
    }

    /**
     * Appends strContent plus "\r\n" to filePath+fileName. The two parts are concatenated
     * directly, so filePath must end with a separator: "/a/b/" + "log.txt" works, while "/a/b" +
     * "log.txt" writes "/a/blog.txt". Failures are only logged.
     */
    public static void writeTxtToFile(String strContent, String filePath, String fileName) {
        // Creates the directory (one level only) and an empty file first; the exists check below
        // still covers nested paths, where mkdir alone cannot succeed.
        makeFilePath(filePath, fileName);

        String strFilePath = filePath+fileName;
        // 每次写入时，都换行写
        String strContentTmp = strContent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                // mkdirs creates every missing parent, which makeRootDirectory's single mkdir does
                // not.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" writes each change to file content through to storage synchronously.
            // Seeking to the current length turns the write into an append.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            // Bytes are encoded with the default charset, UTF-8 on Android.
            raf.write(strContentTmp.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * Ensures filePath exists as a directory and creates an empty file at filePath+fileName if
     * absent. The same concatenation rule as writeTxtToFile applies. Returns the File whether or
     * not creation succeeded; errors are only printed.
     */
    public static File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            // mkdir creates only the last path component, so if a parent directory is missing it
            // returns false and nothing is created.
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    /***
     * 直接删除文件
     *
     * @param filePath 文件的路径
     * @param fileName 文件名
     */
    public static void deletefile(String filePath, String fileName) {
        try {
            // Uses the two-argument File constructor, so unlike writeTxtToFile no trailing
            // separator is needed on filePath.
            File file = new File(filePath, fileName);//filePath,文件的路径， fileName文件名
            // The boolean result is ignored, so a missing file or a failed delete is silent.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //通知媒体扫描器扫描指定文件
    public static void notifySystemToScan(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(filePath);//最终保存的确切的文件路径
        Uri uri = Uri.fromFile(f);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Shows a one-button dialog with a 确定 button; the null listener means the button only
     * dismisses it. Must be called on the UI thread; from background threads use UIShowMsgCh.
     */
    public static void ShowMsgCh(Context v,String sMsg,String sCaption)
    {
        AlertDialog.Builder builder1=new AlertDialog.Builder(v);
        builder1.setTitle(sCaption);
        builder1.setMessage(sMsg);
        builder1.setPositiveButton("确定",null);
        builder1.create().show();

    }
    /**
     * Same as ShowMsgCh, but the button label is "OK".
     */
    public static void ShowMsgEn(Context v,String sMsg,String sCaption)
    {
        AlertDialog.Builder builder1=new AlertDialog.Builder(v);
        builder1.setTitle(sCaption);
        builder1.setMessage(sMsg);
        builder1.setPositiveButton("OK",null);
        builder1.create().show();

    }

    public static void ToastMsg(Context v,String sMsg,int iDuration)
    {
        // iDuration is passed straight to Toast.makeText, which expects Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast.makeText(v,sMsg,iDuration).show();
    }

    /**
     * Turns an image-picker result into a filesystem path by reading the DATA column of the
     * matching media row. Returns null when the URI matches no branch below or the query finds no
     * row.
     */
    public static String getImagePath(Context ctx,Intent data)
    {
        String imagePath = null;
        Uri uri = data.getData();
        // SDK level 19 and below skip the document handling and query the URI directly.
        if (Build.VERSION.SDK_INT >19 ) {
            Log.d("uri=intent.getData :" ,uri+"");
            if (DocumentsContract.isDocumentUri(ctx, uri)) {
                String wholeId = DocumentsContract.getDocumentId(uri);
                Log.d("getDocumentId(uri) :",wholeId+"");
                Log.d("uri.getAuthority() :" ,uri.getAuthority()+"");
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // Media document IDs have the form "type:number". For "image:42", the
                    // selection becomes "_id=42" on the external images table.
                    String[] ids = wholeId.split(":");
                    String id = ids[1];
                    String selection = MediaStore.Images.Media._ID+"="+id;
                    imagePath = getImagePath(ctx,MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(wholeId) );
                    imagePath = getImagePath(ctx,contentUri, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                imagePath = getImagePath(ctx,uri, null);
            }
        }
        else{
            imagePath = getImagePath(ctx,uri, null);
        }
        return imagePath;
    }

    /**
     * Queries uri with the optional selection and reads the DATA column of the first row only. The
     * cursor is closed whether or not a row was found, and null is returned when nothing matched.
     */
    private static String getImagePath(Context ctx,Uri uri, String selection) {
        String path = null;
        Cursor cursor = ctx.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Returns "" when the key is missing or holds JSON null (isNull is true for both), and when j
     * is null or access fails. getString renders non-string values as text, so 5 becomes "5".
     */
    public static String JsonGetString(JSONObject j,String s)
    {
        try {
            if(j.isNull(s))
                return "";
            else
                return j.getString(s);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Returns 0 for a missing key, JSON null or any failure. getInt coerces numeric strings and
     * truncates fractions, so "12" gives 12 and 3.9 gives 3; non-numeric text throws and ends up
     * as 0.
     */
    public static Integer JsonGetInt(JSONObject j,String s)
    {
        try {
            if(j.isNull(s))
                return 0;
            else
                return j.getInt(s);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Uploads the file at spath over plain TCP with a lock-step, line-based protocol. The client
     * reads a greeting that must be COMSYS, then sends the @#SENDBIN@# command, the file's base
     * name and its byte count, each ending in \r and each answered by an ACK line. It then streams
     * the file in chunks of up to 1024 bytes and waits for an ACK after every chunk. Blocking
     * network I/O on the main thread is refused by Android, so call this from a worker thread.
     * Returns true on completion; on failure it shows a Chinese dialog and returns false.
     */
    public static boolean SendBinCh(String sSSAddr,Integer iSSPort,String spath,final Activity av)
    {
        FileInputStream mFIn=null;
        Socket so=null;
        try
        {
            byte[] data=new byte[1024];
            mFIn=new FileInputStream(spath);
            so=new Socket();
            SocketAddress sa=new InetSocketAddress(sSSAddr, iSSPort);
            // Only the connect has a 5 s timeout, which raises SocketTimeoutException. No read
            // timeout is set, so each readLine waits as long as the server stays silent.
            so.connect(sa,5000);
            InputStream socketInput = so.getInputStream();
            InputStreamReader isr = new InputStreamReader(socketInput,"UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String request = br.readLine();//收取服务器段信息
            if (request.startsWith("\n")) {
                request = request.substring(1);
            }
            // The greeting must equal "COMSYS" exactly; otherwise the dialog shows just the text
            // "COMSYS".
            if (request.compareTo("COMSYS")!=0) //不是所期望的COMSYS模块
                throw new Exception("COMSYS");
            OutputStream socketOuput = so.getOutputStream();
            // Every client message ends with \r, which the protocol uses as its line terminator.
            String msg="@#SENDBIN@#\r";
            socketOuput.write(msg.getBytes("UTF-8"));
            socketOuput.flush();
            request = br.readLine();
            if (!request.equals("ACK"))
            {
                throw new Exception("服务器回复内容错误");
            }
            // Sends only the name after the last '/': "/sdcard/x/data.bin" sends "data.bin". A
            // path without '/' is sent whole, because lastIndexOf returns -1 and -1+1 is 0.
            msg = spath.substring(spath.lastIndexOf("/")+1)+'\r';
            socketOuput.write(msg.getBytes("UTF-8"));
            socketOuput.flush();
            request = br.readLine();
            if (!request.equals("ACK"))
            {
                throw new Exception("服务器回复内容错误");
            }
            // Size is sent as decimal text. A 2500-byte file sends "2500\r" and then chunks of
            // 1024, 1024 and 452 bytes.
            msg = mFIn.available()+"\r";
            socketOuput.write(msg.getBytes("UTF-8"));
            socketOuput.flush();
            request = br.readLine();
            if (!request.equals("ACK"))
            {
                throw new Exception("服务器回复内容错误");
            }
            int rLen=0;
            // read returns -1 at end of file, which ends the loop once all bytes are sent.
            while((rLen=mFIn.read(data,0,1024))>0)
            {
                socketOuput.write(data,0,rLen);
                socketOuput.flush();
                // Each chunk must be acknowledged before the next is sent, so the server sets the
                // pace.
                request = br.readLine();
                if (!request.equals("ACK"))
                {
                    throw new Exception("服务器回复内容错误");
                }
            }
            socketOuput.close();
            br.close();
            so.close();
            mFIn.close();
            return true;
        }
        catch (ConnectException ex){
            UIShowMsgCh(String.format("无法连接至服务器：%s",sSSAddr),"错误",true,av);
            return false;
        }
        catch (SocketTimeoutException ex){
            UIShowMsgCh(String.format("连接超时，服务器：%s",sSSAddr),"错误",true,av);
            return false;
        }
        catch (IOException ex){
            UIShowMsgCh(ex.getMessage(),"错误",true,av);
            return false;
        }
        catch (Exception ex){
            UIShowMsgCh(ex.getMessage(),"错误",true,av);
            return false;
        }
        finally
        {
            // Runs on every path, including the early returns in the catches. Closing something
            // already closed is harmless, and close errors are ignored.
            try { if(so!=null) so.close(); } catch (IOException ex) {}
            try { if(mFIn!=null) mFIn.close(); } catch (IOException ex) {}
        }
    }

    /**
     * Same protocol and flow as SendBinCh; only the error texts differ, and failures are reported
     * through UIShowMsgEn.
     */
    public static boolean SendBinEn(String sSSAddr,Integer iSSPort,String spath,final Activity av)
    {
        FileInputStream mFIn=null;
        Socket so=null;
        try
        {
            byte[] data=new byte[1024];
            mFIn=new FileInputStream(spath);
            so=new Socket();
            SocketAddress sa=new InetSocketAddress(sSSAddr, iSSPort);
            so.connect(sa,5000);
            InputStream socketInput = so.getInputStream();
            InputStreamReader isr = new InputStreamReader(socketInput,"UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String request = br.readLine();//收取服务器段信息
            if (request.startsWith("\n")) {
                request = request.substring(1);
            }
            if (request.compareTo("COMSYS")!=0) //不是所期望的COMSYS模块
                throw new Exception("COMSYS");
            OutputStream socketOuput = so.getOutputStream();
            String msg="@#SENDBIN@#\r";
            socketOuput.write(msg.getBytes("UTF-8"));
            socketOuput.flush();
            request = br.readLine();
            if (!request.equals("ACK"))
            {
                throw new Exception("Sever echo error");
            }
            msg = spath.substring(spath.lastIndexOf("/")+1)+'\r';
            socketOuput.write(msg.getBytes("UTF-8"));
            socketOuput.flush();
            request = br.readLine();
            if (!request.equals("ACK"))
            {
                throw new Exception("Server echo error");
            }
            msg = mFIn.available()+"\r";
            socketOuput.write(msg.getBytes("UTF-8"));
            socketOuput.flush();
            request = br.readLine();
            if (!request.equals("ACK"))
            {
                throw new Exception("Server echo error");
            }
            int rLen=0;
            while((rLen=mFIn.read(data,0,1024))>0)
            {
                socketOuput.write(data,0,rLen);
                socketOuput.flush();
                request = br.readLine();
                if (!request.equals("ACK"))
                {
                    throw new Exception("Server echo error");
                }
            }
            socketOuput.close();
            br.close();
            so.close();
            mFIn.close();
            return true;
        }
        catch (ConnectException ex){
            UIShowMsgEn(String.format("Cannot connect to ：%s",sSSAddr),"Error",true,av);
            return false;
        }
        catch (SocketTimeoutException ex){
            UIShowMsgEn(String.format("Connect timeout ：%s",sSSAddr),"Error",true,av);
            return false;
        }
        catch (IOException ex){
            UIShowMsgEn(ex.getMessage(),"Error",true,av);
            return false;
        }
        catch (Exception ex){
            UIShowMsgEn(ex.getMessage(),"Error",true,av);
            return false;
        }
        finally
        {
            try { if(so!=null) so.close(); } catch (IOException ex) {}
            try { if(mFIn!=null) mFIn.close(); } catch (IOException ex) {}
        }
    }

    /**
     * Can be called from any thread: the dialog is posted with runOnUiThread, which runs
     * immediately when already on the UI thread. After showing the dialog it calls
     * SoundUtils.getInstance().playWarning() when isError is true, otherwise playSuccess().
     */
    public static void UIShowMsgCh(final String sMsg,final String sCaption,final boolean isError,final Activity av)
    {
        av.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowMsgCh(av,sMsg,sCaption);
                if(isError)
                {
                    SoundUtils.getInstance().playWarning();
                }
                else
                    SoundUtils.getInstance().playSuccess();
            }
        });
    }

    /**
     * English counterpart of UIShowMsgCh, built on ShowMsgEn with the same sound choice driven by
     * isError.
     */
    public static void UIShowMsgEn(final String sMsg,final String sCaption,final boolean isError,final Activity av)
    {
        av.runOnUiThread(new Runnable() {
                             @Override
                             public void run() {
                                 ShowMsgEn(av,sMsg,sCaption);
                                 if(isError)
                                 {
                                     SoundUtils.getInstance().playWarning();
                                 }
                                 else
                                     SoundUtils.getInstance().playSuccess();
                             }
                         });
    }

    /**
     * Downloads a file from the same socket service into spath. After the COMSYS greeting it sends
     * @#RECVBIN@#, then spath's base name as the remote file name, then SIZE. The reply line gives
     * the byte count, and data is read in pieces of up to 1024 bytes, with "ACK\r" sent after each
     * piece, until that count is used up. Returns true on completion; on failure it shows a
     * Chinese dialog and returns false.
     */
    public static boolean RecvBinCh(String sSSAddr,Integer iSSPort,String spath,final Activity av)
    {
        FileOutputStream mFOut=null;
        Socket so=null;
        try
        {
            // Opening the stream truncates spath before connecting, so a failed transfer leaves an
            // empty or partial file.
            mFOut=new FileOutputStream(spath);
            so=new Socket();
            SocketAddress sa=new InetSocketAddress(sSSAddr, iSSPort);
            so.connect(sa,5000);
            InputStream socketInput = so.getInputStream();
            // The data bytes must come through the same reader because BufferedReader may already
            // hold file bytes read past the size line; a separate raw stream would miss them.
            InputStreamReader isr = new InputStreamReader(socketInput,"ISO-8859-1");//一字节一字符，文件数据也经br读取
            BufferedReader br = new BufferedReader(isr);
            String request = br.readLine();//收取服务器段信息
            if (request.startsWith("\n")) {
                request = request.substring(1);
            }
            if (request.compareTo("COMSYS")!=0) //不是所期望的COMSYS模块
                throw new Exception("COMSYS");
            OutputStream socketOuput = so.getOutputStream();
            String msg="@#RECVBIN@#\r";
            socketOuput.write(msg.getBytes("UTF-8"));
            socketOuput.flush();
            request = br.readLine();
            if (!request.equals("ACK"))
            {
                throw new Exception("服务器回复内容错误");
            }
            msg = spath.substring(spath.lastIndexOf("/")+1)+'\r';
            socketOuput.write(msg.getBytes("UTF-8"));
            socketOuput.flush();
            request = br.readLine();
            if (!request.equals("ACK"))
            {
                // Any reply other than ACK to the file name is reported as the file not existing.
                throw new Exception("文件不存在");
            }
            msg = "SIZE"+'\r';
            socketOuput.write(msg.getBytes("UTF-8"));
            socketOuput.flush();

            request = br.readLine();

            // An unparsable size line becomes 0, so the loop is skipped and an empty file is
            // reported as success.
            int aLen=PubUtils.Str2Int(request,0);
            char[] data=new char[1024];
            while (aLen>0)
            {
                // read may return fewer than 1024 chars. Subtracting the actual rLen keeps the
                // count exact: 3000 bytes might arrive as 1024, 900 and 1076.
                int rLen=br.read(data,0,1024);
                // ISO-8859-1 maps chars 0 to 255 back to the same bytes, so rLen chars re-encode
                // to exactly rLen original bytes.
                mFOut.write(new String(data,0,rLen).getBytes("ISO-8859-1"), 0, rLen);
                aLen-=rLen;
                // An ACK is sent after every read, whatever its size, to release the server's next
                // piece.
                msg = "ACK"+'\r';
                socketOuput.write(msg.getBytes("UTF-8"));
                socketOuput.flush();
            }
            socketOuput.close();
            br.close();
            so.close();
            mFOut.close();
            return true;
        }
        catch (ConnectException ex){
            UIShowMsgCh(String.format("无法连接至服务器：%s",sSSAddr),"错误",true,av);
            return false;
        }
        catch (SocketTimeoutException ex){
            UIShowMsgCh(String.format("连接超时，服务器：%s",sSSAddr),"错误",true,av);
            return false;
        }
        catch (IOException ex){
            UIShowMsgCh(ex.getMessage(),"错误",true,av);
            return false;
        }
        catch (Exception ex){
            UIShowMsgCh(ex.getMessage(),"错误",true,av);
            return false;
        }
        finally
        {
            try { if(so!=null) so.close(); } catch (IOException ex) {}
            try { if(mFOut!=null) mFOut.close(); } catch (IOException ex) {}
        }
    }

    /**
     * Same protocol and flow as RecvBinCh; only the error texts differ, and failures are reported
     * through UIShowMsgEn.
     */
    public static boolean RecvBinEn(String sSSAddr,Integer iSSPort,String spath,final Activity av)
    {
        FileOutputStream mFOut=null;
        Socket so=null;
        try
        {
            mFOut=new FileOutputStream(spath);
            so=new Socket();
            SocketAddress sa=new InetSocketAddress(sSSAddr, iSSPort);
            so.connect(sa,5000);
            InputStream socketInput = so.getInputStream();
            InputStreamReader isr = new InputStreamReader(socketInput,"ISO-8859-1");//一字节一字符，文件数据也经br读取
            BufferedReader br = new BufferedReader(isr);
            String request = br.readLine();//收取服务器段信息
            if (request.startsWith("\n")) {
                request = request.substring(1);
            }
            if (request.compareTo("COMSYS")!=0) //不是所期望的COMSYS模块
                throw new Exception("COMSYS");
            OutputStream socketOuput = so.getOutputStream();
            String msg="@#RECVBIN@#\r";
            socketOuput.write(msg.getBytes("UTF-8"));
            socketOuput.flush();
            request = br.readLine();
            if (!request.equals("ACK"))
            {
                throw new Exception("Server echo error");
            }
            msg = spath.substring(spath.lastIndexOf("/")+1)+'\r';
            socketOuput.write(msg.getBytes("UTF-8"));
            socketOuput.flush();
            request = br.readLine();
            if (!request.equals("ACK"))
            {
                throw new Exception("File not exist");
            }
            msg = "SIZE"+'\r';
            socketOuput.write(msg.getBytes("UTF-8"));
            socketOuput.flush();

            request = br.readLine();

            int aLen=PubUtils.Str2Int(request,0);
            char[] data=new char[1024];
            while (aLen>0)
            {
                int rLen=br.read(data,0,1024);
                mFOut.write(new String(data,0,rLen).getBytes("ISO-8859-1"), 0, rLen);
                aLen-=rLen;
                msg = "ACK"+'\r';
                socketOuput.write(msg.getBytes("UTF-8"));
                socketOuput.flush();
            }
            socketOuput.close();
            br.close();
            so.close();
            mFOut.close();
            return true;
        }
        catch (ConnectException ex){
            UIShowMsgEn(String.format("Cannot connect to ：%s",sSSAddr),"Error",true,av);
            return false;
        }
        catch (SocketTimeoutException ex){
            UIShowMsgEn(String.format("Connect timeout ：%s",sSSAddr),"Error",true,av);
            return false;
        }
        catch (IOException ex){
            UIShowMsgEn(ex.getMessage(),"Error",true,av);
            return false;
        }
        catch (Exception ex){
            UIShowMsgEn(ex.getMessage(),"Error",true,av);
            return false;
        }
        finally
        {
            try { if(so!=null) so.close(); } catch (IOException ex) {}
            try { if(mFOut!=null) mFOut.close(); } catch (IOException ex) {}
        }
    }

    /**
     * Receives the confirmation from ConfirmClearData; ClearData runs on the UI thread from the
     * dialog's click handler.
     */
    public interface CallBackClearData
    {
        void ClearData();
    }

    /**
     * Shows a confirm/cancel dialog and calls clearData.ClearData() only when 确定 is pressed. The
     * parameter order is caption then message, the reverse of ShowMsgCh.
     * SoundUtils.getInstance().playWarning() is called before the dialog appears.
     */
    public static void ConfirmClearData(Context v, String sCaption, String sMsg, final CallBackClearData clearData)
    {
        AlertDialog.Builder builder1=new AlertDialog.Builder(v);
        builder1.setTitle(sCaption);
        builder1.setMessage(sMsg);
        builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clearData.ClearData();
            }
        });
        // An empty listener, so 取消 only dismisses the dialog.
        builder1.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        SoundUtils.getInstance().playWarning();
        builder1.show();
    }

    /**
     * Downloads downloadUrl with a default GET and streams it into downfile in 2 KB chunks.
     * Returns false on any exception and true otherwise. There is no status check, but a status of
     * 400 or above makes getInputStream throw, so such responses return false. The output file is
     * opened only after the input stream succeeds, so a failed connection creates no file. No
     * timeouts are set, so a stalled server blocks indefinitely.
     */
    public static boolean DownloadFile(String downloadUrl, String downfile)
    {
        InputStream inputStream = null;
        BufferedOutputStream output = null;
        HttpURLConnection connection = null;
        File fdown=new File(downfile);
        try {
            URL url = new URL(downloadUrl);
            connection = (HttpURLConnection)url.openConnection();
            connection.connect();
            inputStream =
              new BufferedInputStream(connection.getInputStream());
            output =
              new BufferedOutputStream(new FileOutputStream(fdown));

            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
            output.close();
            inputStream.close();
            connection.disconnect();
        }catch (Exception e)
        {
            return false;
        }
        finally
        {
            // Runs after the early return false too, releasing streams and the connection; closing
            // twice is harmless.
            try { if(output!=null) output.close(); } catch (IOException e) {}
            try { if(inputStream!=null) inputStream.close(); } catch (IOException e) {}
            if(connection!=null) connection.disconnect();
        }
        return true;
    }

    public static String ReadActiveKey()
    {
        // Returns "" when the file is missing or reading fails; otherwise returns the file content
        // decoded with the default charset.
        String result="";
        try
        {
            String keyPath="/sdcard/android/";
            String keyFile="active_key.txt";
            File activeKey=new File(keyPath,keyFile);
            if(!activeKey.exists())
            {
                return result;
            }
            else
            {
                FileInputStream fs=new FileInputStream(activeKey);
                // The buffer is sized by available() and filled with a single read, which for a
                // small local file covers its whole length.
                byte[] buff=new byte[fs.available()];
                fs.read(buff);
                result=new String(buff);
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }

    /**
     * Overwrites the key file with key's default-charset bytes. The directory is not created, and
     * failures are silently ignored.
     */
    public static void SaveActiveKey(String key)
    {
        try
        {
            String keyPath="/sdcard/android/";
            String keyFile="active_key.txt";
            File activeKey=new File(keyPath,keyFile);
            FileOutputStream fs=new FileOutputStream(activeKey);
            fs.write(key.getBytes());
            fs.flush();
            fs.close();
        }catch (Exception e){}
    }

    public interface CallBackInputAInt
    {
        void GetAInt(int aInt);
    }

    /**
     * Prompts for a number in a text field. On 确定, the text is parsed with Str2Int using a default
     * of 1, so empty or non-numeric input gives 1 and "2.6" gives 3. 取消 never calls aInt.
     */
    public static void InputAInt(Context v, String sCaption, final CallBackInputAInt aInt)
    {
        final EditText editText=new EditText(v);
        AlertDialog.Builder builder1=new AlertDialog.Builder(v);
        builder1.setTitle(sCaption);
        builder1.setView(editText);
        builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String val=editText.getText().toString();
                int rval=PubUtils.Str2Int(val,1);
                aInt.GetAInt(rval);
            }
        });
        builder1.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // SoundUtils.getInstance().playWarning() is called as the prompt appears, the same as in
        // ConfirmClearData.
        SoundUtils.getInstance().playWarning();
        builder1.show();
    }
    public static int Add(int a,int b)
    {
        // Plain int addition that wraps on overflow: Integer.MAX_VALUE + 1 gives
        // Integer.MIN_VALUE.
        return a+b;
    }

}
