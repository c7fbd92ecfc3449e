/*
 * Holds static helpers for three jobs: a reversible two-layer string wrapping built on Base64, an
 * MD5 hex digest, and a form-encoded HTTP POST that returns the response body as text.
 * encodeString wraps twice with different layouts and decodeString unwraps the two layers in the
 * matching order; the MD5 digest only supplies throwaway filler for the wrapping. The POST path
 * builds its body with getRequestData and reads the reply with dealResponseResult.
 */
package com.selnelia.common;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;

public class J8Util {

    public static String encodeString(String str) {
        // The inner layer uses layout 0 and the outer layer layout 1; leading and trailing spaces
        // are trimmed first and are lost.
        return encodeString2(encodeString2(str.trim(), 0), 1);
    }

    public static String encodeString2(String str, int w) {
        String ret = null;
        byte[] src = null;
        try {
            src = str.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (src != null) {
            ret = Base64.encodeToString(src, Base64.NO_WRAP);
        }

        // '|' replaces the Base64 padding '='; standard Base64 output never contains '|', so
        // decoding can swap it back.
        ret = ret.replace('=', '|');
        int index = (new Random()).nextInt(8) + 1;
        long sec = System.currentTimeMillis() / 1000;
        String digest = stringMD5(String.valueOf(sec)).substring(0, index);
        // Layout 1 is index, Base64, filler; layout 0 is filler, Base64, index. The filler is the
        // first index hex chars of the MD5 of the current second and is discarded on decoding, so
        // only the single-digit index (1 to 8) matters. Example: "ab" gives Base64 "YWI=" then
        // "YWI|"; with index 3 and layout 0 the result is three hex chars followed by "YWI|3".
        if (w > 0)
            ret = index + ret + digest;
        else
            ret = digest + ret + index;
        return ret;
    }

    public static String decodeString(String str) {
        // decodeString2 with a given w undoes encodeString2 with the other w: here 0 reads the
        // index from the first char and strips the trailing filler of the outer layer, then 1
        // reads it from the last char and strips the leading filler.
        return decodeString2(decodeString2(str.trim(), 0), 1);
    }

    public static String decodeString2(String str, int w) {
        int len = str.length();
        String index = (w > 0) ? str.substring(len - 1, len) : str.substring(0,
                1);
        int i = 0;
        try {
            // A non-digit index leaves i at 0, so only the index character itself is removed.
            i = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (i > len) {
            return "";
        }
        String ret = (w > 0) ? str.substring(i, len - 1) : str.substring(1, len
                - i);
        ret = ret.replace('|', '=');
        byte[] b = Base64.decode(ret, Base64.NO_WRAP);
        // Decoded with the platform default charset, which is UTF-8 on Android, matching the
        // encoder.
        ret = new String(b);
        return ret;
    }

    public static String stringMD5(String str) {
        MessageDigest md5;

        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            Log.d("lylx", "\ufffd\ufffd\u0221MD5\ufffd\ufffd\ufffd\ufffd");
            return "";
        }

        // each char is truncated to its low byte
        char[] charArray = str.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] hash = md5.digest(byteArray);

        // Each byte becomes two lowercase hex digits, zero-padded, so 0x0a gives "0a", for 32
        // characters in all.
        StringBuffer outStrBuf = new StringBuffer();

        for (int i = 0; i < hash.length; i++) {
            int v = hash[i] & 0xFF;
            if (v < 16) {
                outStrBuf.append("0");
            }
            outStrBuf.append(Integer.toHexString(v));
        }

        return outStrBuf.toString();
    }

    // 发送post请求，返回结果
    public static String submitPostData(String strUrlPath,
                                        Map<String, String> params, String encode) {
        // Returns the body on status 200, "-1" for any other status, and "err: " plus the message
        // on an IOException; connecting and reading each time out after 3 seconds.
        byte[] data = getRequestData(params, encode).toString().getBytes(); // 获得请求体
        try {
            URL url = new URL(strUrlPath);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url
                    .openConnection();
            httpURLConnection.setConnectTimeout(3000); // 设置连接超时时间
            httpURLConnection.setReadTimeout(3000); // 设置读取超时时间
            httpURLConnection.setDoInput(true); // 打开输入流，以便从服务器获取数据
            httpURLConnection.setDoOutput(true); // 打开输出流，以便向服务器提交数据
            httpURLConnection.setRequestMethod("POST"); // 设置以Post方式提交数据
            httpURLConnection.setUseCaches(false); // 不使用缓存
            // 设置请求体的类型是文本类型
            httpURLConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // 设置请求体的长度
            httpURLConnection.setRequestProperty("Content-Length",
                    String.valueOf(data.length));
            // 获得输出流，向服务器写入数据
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);
            outputStream.close();

            int response = httpURLConnection.getResponseCode(); // 获得服务器的响应码
            if (response == HttpURLConnection.HTTP_OK) {
                try (InputStream inputStream = httpURLConnection.getInputStream()) {
                    return dealResponseResult(inputStream); // 处理服务器的响应结果
                }
            }
            // Reached only for non-200 responses; the 200 path returns from inside the try.
            httpURLConnection.disconnect();
        } catch (IOException e) {
            return "err: " + e.getMessage();
        }
        return "-1";
    }

    /*
     * Function :封装请求体信息 Param :params请求体内容，encode编码格式
     */
    public static StringBuffer getRequestData(Map<String, String> params,
                                              String encode) {
        StringBuffer stringBuffer = new StringBuffer(); // 存储封装好的请求体信息
        try {
            // Only values are URL-encoded; keys go in as given, in the map's iteration order.
            // Example with UTF-8: {q: "a b"} gives "q=a+b".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            // With an empty map there is no trailing '&', so deleteCharAt throws and the catch
            // leaves the body empty.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1); // 删除最后的一个"&"
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /*
     * Function :处理服务器的响应结果（将输入流转化成字符串） Param :inputStream服务器的响应输入流
     */
    public static String dealResponseResult(InputStream inputStream) {
        // Copies the stream in 1024-byte chunks until it ends, then decodes the bytes with the
        // platform default charset.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A body cut off while reading is an I/O error, not a result.
            return "err: " + e.getMessage();
        }
        return new String(byteArrayOutputStream.toByteArray()); // 处理结果
    }
}
