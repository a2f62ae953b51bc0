/*
 * Static helpers for HTTP requests and local file I/O. The text requests (httpput with its POST
 * and PUT wrappers, and http_get) call service.net_type() first. When Config.net_type ends with
 * WAP, they swap the URL host for the system default proxy host and send the real host in an
 * X-Online-Host header. They read the reply line by line and return it as one string. The stream
 * variants hand the open response stream to the caller. postBytes sends multipart form data with
 * one JPEG part, and postFile streams a file while reporting progress through FileUpPre.
 */
package com.pelvevo.sdk.utils;

import android.net.Proxy;

import com.pelvevo.sdk.core.Config;
import com.pelvevo.sdk.core.service;
import com.pelvevo.sdk.debug.debug;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Http {

    public static String httpput(String url, String message, String request_method) throws Exception {
        StringBuffer out = new StringBuffer();
        OutputStream os = null;
        InputStream in = null;
        try {
            // Runs before the WAP checks below read Config.net_type.
            service.net_type();
            URL link = new URL(url);
            String host = link.getHost();
            if (Config.net_type.endsWith("WAP")) {
                String proxy = Proxy.getDefaultHost();
                // The connection goes to the proxy host, while the X-Online-Host header set below
                // carries the original host so the proxy can forward the request.
                String newURL = url.replace(host, proxy);
                link = new URL(newURL);
            }
            Log.i("网络请求" + link.toString());
            HttpURLConnection connection = (HttpURLConnection) link.openConnection();
            connection.setRequestMethod(request_method);
            if (Config.net_type.endsWith("WAP")) {
                connection.setRequestProperty("X-Online-Host", host);
            }
            connection.setRequestProperty("charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            //连接超时为2秒
            connection.setConnectTimeout(2000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            os = connection.getOutputStream();
            // message is sent exactly as given, so callers must pass form-encoded text such as
            // a=1&b=2 to match the Content-Type set above.
            os.write(message.getBytes("UTF8"));
            in = connection.getInputStream();
            // readLine drops line breaks, so a reply of several lines comes back joined with
            // nothing between them.
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = br.readLine()) != null) {
                out.append(line);
            }
        } catch (Exception e) {
            // Any failure is only logged, including an HTTP error status that makes getInputStream
            // throw. The method then returns whatever was read so far, often an empty string.
            debug.out("post_to_server exception " + e.toString());
        } finally {
            // The streams are closed even after a failure. An IOException from close escapes this
            // method, because the catch above does not cover the finally block.
            if (os != null) {
                os.close();
            }
            if (in != null) {
                in.close();
            }
        }
        debug.out(new String(out).length() + " post_to_server " + new String(out));
        return new String(out);
    }

    /**
     * Works like httpput but sends a GET with no body and uses a 9 second connect timeout.
     * Failures are logged and give back the text read so far.
     */
    public static String http_get(String target) throws Exception {
        StringBuffer out = new StringBuffer();
        InputStream in = null;
        try {
            service.net_type();
            URL link = new URL(target);
            String host = link.getHost();
            if (Config.net_type.endsWith("WAP")) {
                String proxy = Proxy.getDefaultHost();
                String newURL = target.replace(host, proxy);
                link = new URL(newURL);
            }
            HttpURLConnection connection = (HttpURLConnection) link.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("charset", "UTF-8");
            if (Config.net_type.endsWith("WAP")) {
                connection.setRequestProperty("X-Online-Host", host);
            }
            //连接超时为9秒
            connection.setConnectTimeout(9000);
            // 读取请求响应
            in = connection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = br.readLine()) != null) {
                out.append(line);
            }
        } catch (Exception e) {
            debug.out("http_get exception " + e.toString());
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return new String(out);
    }

    public static String http_post(String url, String message) throws Exception {
        return httpput(url, message, "POST");
    }

    public static InputStream http_post_get_file(String url, String message) throws Exception {
        return httpput_get_file(url, message, "POST");
    }

    public static String http_put(String url, String message) throws Exception {
        return httpput(url, message, "PUT");
    }

    /**
     * Only returns the stream from getInputStreamFromURL; saving it to disk is left to the caller,
     * for example through writeFile(File, InputStream).
     */
    public static InputStream downFile(String urlPath, String fileName, String savePath) throws Exception {
        return getInputStreamFromURL(urlPath);
    }

    /**
     * Creates any missing parent directories, then copies in 4096-byte chunks until read returns
     * -1. It closes both the file and the input stream, so the caller must not use input
     * afterwards.
     */
    public static void writeFile(File file, InputStream input) throws Exception {
        file.getParentFile().mkdirs();
        byte[] buffer = new byte[1024 * 4];
        FileOutputStream fos = new FileOutputStream(file);
        int r = 0;
        while ((r = input.read(buffer, 0, buffer.length)) >= 0) {
            fos.write(buffer, 0, r);
        }
        fos.close();
        input.close();
    }

    /**
     * A missing file gives an empty string rather than an exception. Otherwise the whole file is
     * read into one array sized from file.length() and decoded as UTF-8.
     */
    public static String readFile(File file) throws Exception {
        if (!file.exists()) {
            return "";
        }
        int filesize = (int) file.length();
        byte[] buffer = new byte[filesize];
        InputStream input = new FileInputStream(file);
        int i = 0;
        while (i < filesize) {
            // Each read asks only for what is left; -1 (the file shrank) ends the loop early.
            int r = input.read(buffer, i, filesize - i);
            if (r >= 0) {
                i = i + r;
            } else {
                break;
            }
        }
        input.close();
        return new String(buffer, 0, i, "UTF-8");
    }

    /**
     * Overwrites the file with the UTF-8 bytes of s, creating parent directories first.
     */
    public static void writeFile(File file, String s) throws Exception {
        file.getParentFile().mkdirs();
        byte[] buffer = s.getBytes("UTF8");
        int filesize = buffer.length;
        FileOutputStream os = new FileOutputStream(file);
        os.write(buffer, 0, filesize);
        os.flush();
        os.close();
    }

    public static void writeFile(File file, byte[] buffer) throws Exception {
        file.getParentFile().mkdirs();
        int filesize = buffer.length;
        FileOutputStream os = new FileOutputStream(file);
        os.write(buffer, 0, filesize);
        os.flush();
        os.close();
    }

    /**
     * Unlike httpput, this catches nothing: errors, including an HTTP error status, reach the
     * caller as exceptions. The response stream is returned unread and the caller must close it;
     * only the request body stream is closed here.
     */
    public static InputStream httpput_get_file(String url, String message, String request_method) throws Exception {
        service.net_type();
        URL link = new URL(url);
        String host = link.getHost();
        if (Config.net_type.endsWith("WAP")) {
            String proxy = Proxy.getDefaultHost();
            String newURL = url.replace(host, proxy);
            link = new URL(newURL);
        }
        HttpURLConnection connection = (HttpURLConnection) link.openConnection();
        connection.setRequestMethod(request_method);
        connection.setRequestProperty("charset", "UTF-8");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (Config.net_type.endsWith("WAP")) {
            connection.setRequestProperty("X-Online-Host", host);
        }
        //连接超时为9秒
        connection.setConnectTimeout(9000);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        OutputStream os = connection.getOutputStream();
        os.write(message.getBytes("UTF8"));
        InputStream in = connection.getInputStream();
        if (os != null) {
            os.close();
        }
        return in;
    }

    /**
     * No method, headers or timeout are set, so this is a plain GET with the connection's
     * defaults. The caller must close the stream.
     */
    public static InputStream getInputStreamFromURL(String urlStr) throws Exception {
        HttpURLConnection urlConn = (HttpURLConnection) new URL(urlStr).openConnection();
        InputStream in = urlConn.getInputStream();
        return in;
    }

    /**
     * Written as --XQBOUNDARY before each part and as --XQBOUNDARY-- after the last one, and
     * announced in the Content-Type header.
     */
    private static final String BOUNDARY = "XQBOUNDARY";


    /**
     * 上传数据
     */
    public static String postBytes(String url, String data, byte[] fileData) {
        String result = "";
        try {
            URL uri = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.addRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            conn.addRequestProperty("Accept", "q=0.9,image/webp,image/apng,*/*;q=0.8");

            conn.connect();

            OutputStream out = conn.getOutputStream();
            {//添加表单字段
                // data is split into key=value pairs at each &. A pair without exactly one = is
                // dropped. An empty value such as a= is dropped too, because split discards
                // trailing empty strings. For example, a=1&b&c=x=y sends only field a with the
                // value 1.
                String[] pairs = data.split("&");
                for (String pair : pairs) {
                    String[] pair_ = pair.split("=");
                    if (pair_.length == 2) {
                        out.write(("--" + BOUNDARY + "\r\n").getBytes());
                        String key = pair_[0];
                        String val = pair_[1];
                        out.write(("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n").getBytes());
                        out.write(val.getBytes());
                        out.write("\r\n".getBytes());
                    }
                }
            }
            {//写文件
                out.write(("--" + BOUNDARY + "\r\n").getBytes());
                // The file part is always named bytes and labelled image/jpeg, whatever fileData
                // holds. Its filename is the current time in milliseconds.
                out.write(("Content-Disposition: form-data; name=\"bytes\"; filename=\"" + System.currentTimeMillis() + ".jpg\"\r\n").getBytes());
                out.write("Content-Type: image/jpeg\r\n\r\n".getBytes());
                //直接传图片
                out.write(fileData);
            }
            //结束
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes());

            // Reading the response waits for the server's reply. The whole body is buffered in
            // memory and decoded by toString with the platform default charset.
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int len = is.read(buffer);
                if (len == -1) {
                    break;
                }
                bout.write(buffer, 0, len);
            }
            conn.disconnect();
            result = bout.toString();
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
        // If the URL is malformed or any I/O fails, the result stays the empty string set at the
        // start.
        return result;
    }

    /**
     * Does nothing when file is missing or is a directory. Otherwise it sends the raw bytes as a
     * POST, since output is enabled, with a fixed length equal to the file size. It reports
     * fup.pre(sent, total) before the first chunk and after each chunk, then pre(0, 0) when done,
     * or pre(-1, -1) on failure. For example, a 20000-byte file read in full 8192-byte chunks
     * reports (0,20000), (8192,20000), (16384,20000), (20000,20000), then (0,0).
     */
    public static void postFile(String url, File file, FileUpPre fup) {
        if (file.exists() && !file.isDirectory()) {
            FileInputStream fis = null;
            long fileSize = file.length();//文件字节数
            try {
                URL uri = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
                conn.setDoOutput(true);
                // Fixed-length mode streams the body without buffering it all, so the bytes
                // written must add up to exactly fileSize.
                conn.setFixedLengthStreamingMode(fileSize);
                conn.connect();
                OutputStream out = conn.getOutputStream();
                byte[] bytes = new byte[8192];
                fis = new FileInputStream(file);
                // 写文件，逐块
                int bytt = 0;
                long dataNum = 0;
                fup.pre(dataNum, fileSize);
                while ((bytt = fis.read(bytes)) != -1) {
                    out.write(bytes, 0, bytt);
                    dataNum += bytt;
                    fup.pre(dataNum, fileSize);
                }
                // Waits for the server's reply, so the upload has finished before completion is
                // reported.
                conn.getResponseCode();
                // 断开连接
                conn.disconnect();
                fup.pre(0, 0);
            } catch (MalformedURLException e) {
                fup.pre(-1, -1);
                e.printStackTrace();
            } catch (IOException e1) {
                fup.pre(-1, -1);
                e1.printStackTrace();
            } finally {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Progress callback: fp is the number of bytes sent so far and totalSize is the file length.
     * (0, 0) means the upload finished and (-1, -1) means it failed.
     */
    public interface FileUpPre {
        public void pre(long fp, long totalSize);
    }
}
