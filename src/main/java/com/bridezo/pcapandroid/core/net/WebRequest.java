/*
 * Collects the parameters, flags and file URIs for one HTTP call and renders them either as a
 * query string or as a multipart/form-data body. Callers fill the request through setParameter,
 * setFlag and setUri, then use isMultiPartForm to choose between getPostParameters and
 * setMultiPartFormBody. The boundary strings are static, built once from
 * KeychainUtils.createPassword(), and shared by every request.
 */
package com.bridezo.pcapandroid.core.net;

import android.net.Uri;
import android.text.TextUtils;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;
import com.bridezo.pcapandroid.core.util.KeychainUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;
import com.bridezo.pcapandroid.util.FileUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class WebRequest {
    public int id;
    public String url;
    public Class<? extends BaseWebEntity> entityClass;

    public Map<String, String> parameterMap;
    public Map<String, Uri> uriParameterMap;
    /**
     * Flags are concatenated with no separator and stay null until the first setFlag call.
     */
    public StringBuilder flags;
    public boolean isAlreadyEncoded = false;

    public static final String FLAGS = "flags";

    public static final String STRING_BOUNDARY = "0xKhTmLbOuNdArY-" + KeychainUtils.createPassword();
    public static final String STRING_BOUNDARY_SEPARATOR = "--" + STRING_BOUNDARY + "\r\n";
    public static final String STRING_BOUNDARY_END = "--" + STRING_BOUNDARY + "--\r\n";

    public WebRequest(int id, String url, Class<? extends BaseWebEntity> entityClass) {
        parameterMap = new HashMap<>();
        uriParameterMap = new HashMap<>();

        this.id = id;
        this.url = url;
        this.entityClass = entityClass;
    }

    public void setParameter(String key, String value) {
        // getParameter returns this filtered value, not the caller's original string.
        String filteredValue = StringUtils.stripSurrogatePairs(value);
        this.parameterMap.put(key, filteredValue);
    }

    public String getParameter(String key) {
        return this.parameterMap.get(key);
    }

    public void setFlag(String flag) {
        if (flags == null) {
            flags = new StringBuilder();
        }
        // The duplicate check is a substring search, so after setFlag("ab") a later setFlag("b")
        // appends nothing because "b" already occurs in "ab".
        if(flags.indexOf(flag) < 0) {
            flags.append(flag);
        }
    }

    /**
     * Flags parameter is automatically added if it has any values.
     *
     * @return The parameters as a query string, encoded unless isAlreadyEncoded is set.
     */
    public String getPostParameters() {
        Uri.Builder postParametersBuilder = new Uri.Builder();
        // HashMap iteration order decides parameter order, so the order of keys in the output is
        // not fixed.
        for(String key : parameterMap.keySet()) {
            postParametersBuilder.appendQueryParameter(key,
                    parameterMap.get(key));
        }

        if(flags != null && flags.length() > 0) {
            postParametersBuilder.appendQueryParameter(FLAGS, flags.toString());
        }
        boolean isAlreadyEncoded = this.isAlreadyEncoded;
        Uri postParametersUri = postParametersBuilder.build();
        // appendQueryParameter encodes every key and value, so for pre-encoded input getQuery
        // decodes it back: "a%20b" is stored as "a%2520b" and returned as "a%20b".
        return isAlreadyEncoded ? postParametersUri.getQuery() : postParametersUri.getEncodedQuery();
    }

    public boolean isMultiPartForm() {
        return !uriParameterMap.isEmpty();
    }

    public void setUri(String key, Uri uri) {
        uriParameterMap.put(key, uri);
    }

    public static String URLEncodedString(String str){
        // Uri.encode leaves the characters in its second argument unencoded, so "a b&c" becomes
        // "a%20b&c".
        final String disabledChars = "!*'();:@&=+$,/?%#[]";
        return Uri.encode(str, disabledChars);
    }

    public void setMultiPartFormBody(DataOutputStream dos) {
        for(String key : parameterMap.keySet()) {
            String value = null;
            try {
                // If encoding throws, the raw stored value is sent instead.
                value = WebRequest.URLEncodedString(parameterMap.get(key));
            } catch (java.lang.RuntimeException e) {
                value = parameterMap.get(key);
            }
            // Empty values produce no part at all, whereas getPostParameters still sends such
            // keys.
            if(!TextUtils.isEmpty(value)) {
                try {
                    dos.writeBytes(STRING_BOUNDARY_SEPARATOR +
                            "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + value + "\r\n");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The part name matches the FLAGS constant used in the query-string form.
        if(flags != null && flags.length() > 0) {
            try {
                dos.writeBytes(STRING_BOUNDARY_SEPARATOR +
                        "Content-Disposition: form-data; name=\"flags\"\r\n\r\n" + flags.toString() + "\r\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        for(String key : uriParameterMap.keySet()) {
            final Uri uri = uriParameterMap.get(key);
            String rawFileName = FileUtils.getFileNameByUri(uri);
            String fileName;
            try {
                String filteredUri = StringUtils.stripSurrogatePairs(rawFileName);
                fileName = URLEncodedString(filteredUri);
            } catch (RuntimeException e) {
                // The fallback uses the unfiltered, unencoded file name.
                fileName = FileUtils.getFileNameByUri(uri);
            }
            // The content type is guessed from the name alone; when no type is found, octet-stream
            // is used below.
            String mimeType = HttpURLConnection.guessContentTypeFromName(fileName);
            try {
                dos.writeBytes(STRING_BOUNDARY_SEPARATOR +
                        "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n");

                if(TextUtils.isEmpty(mimeType)) {
                    mimeType =  "application/octet-stream";
                }
                dos.writeBytes("Content-Type: " + mimeType + "\r\n\r\n");

                // The file's bytes from FileUtils.getEncodedByteArray are written as they are,
                // between the part headers and the trailing CRLF.
                dos.write(FileUtils.getEncodedByteArray(uri));
                dos.writeBytes("\r\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The closing boundary is written even if earlier parts failed; IOExceptions are only
        // printed, so callers get no signal of a partial body.
        try {
            dos.writeBytes(STRING_BOUNDARY_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * params looks like "k1=v1&k2=v2" and is already encoded. A pair with no '=' or no value gets
     * an empty value. Text after a second '=' is kept as part of the value.
     */
    public static WebRequest buildCustomRequest(String url, String params) {
        WebRequest customRequest = new WebRequest(ServerTaskId.CUSTOM.ordinal(), url, BaseWebEntity.class);
        String[] pairs;
        if(!TextUtils.isEmpty(params)) {
            // split drops trailing empty pieces, so "a=1&" yields one pair, while "a=1&&b" yields
            // an empty pair that becomes a parameter with key "" and value "".
            pairs = params.split("&");
            for(String pair : pairs) {
                String[] kv = pair.split("=", 2);
                customRequest.setParameter(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        // This only changes getPostParameters; the multipart path still encodes values itself.
        customRequest.isAlreadyEncoded = true;
        return customRequest;
    }
}
