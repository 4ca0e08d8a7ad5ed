/*
 * Wraps an HttpCookie so it can go through Java serialization, which PCPersistentCookieStore uses
 * to save cookies. The cookie field is transient, so writeObject and readObject write and read its
 * attributes one by one in a fixed order. The httpOnly flag is reached by reflection on
 * HttpCookie's private field of that name.
 */
package com.bridezo.pcapandroid.core.net;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpCookie;

public class SerializableHttpCookie implements Serializable {

    private transient HttpCookie httpCookie;

    public SerializableHttpCookie(HttpCookie cookie) {
        this.httpCookie = cookie;
    }

    public HttpCookie getCookie() {
        return httpCookie;
    }

    /**
     * This order is the stored format: readObject must read the same fields in the same order, or
     * saved cookies fail to decode and are skipped when the store loads.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.writeObject(httpCookie.getName());
        out.writeObject(httpCookie.getValue());
        out.writeObject(httpCookie.getComment());
        out.writeObject(httpCookie.getCommentURL());
        out.writeBoolean(httpCookie.getDiscard());
        out.writeObject(httpCookie.getDomain());
        out.writeLong(httpCookie.getMaxAge());
        out.writeObject(httpCookie.getPath());
        out.writeObject(httpCookie.getPortlist());
        out.writeBoolean(httpCookie.getSecure());
        out.writeInt(httpCookie.getVersion());
        out.writeBoolean(getHttpOnly());
    }

    /**
     * Builds a new cookie from the name and value, then sets the remaining attributes in write
     * order.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        httpCookie = new HttpCookie(name, value);
        httpCookie.setComment((String) in.readObject());
        httpCookie.setCommentURL((String) in.readObject());
        httpCookie.setDiscard(in.readBoolean());
        httpCookie.setDomain((String) in.readObject());
        httpCookie.setMaxAge(in.readLong());
        httpCookie.setPath((String) in.readObject());
        httpCookie.setPortlist((String) in.readObject());
        httpCookie.setSecure(in.readBoolean());
        httpCookie.setVersion(in.readInt());
        setHttpOnly(in.readBoolean());
    }

    /**
     * Returns false when the field cannot be found or read, so writing never fails on this flag.
     */
    private boolean getHttpOnly() {
        try {
            Field cookieAttribute = HttpCookie.class.getDeclaredField("httpOnly");
            cookieAttribute.setAccessible(true);
            Object attributeValue = cookieAttribute.get(httpCookie);
            return ((Boolean)attributeValue).booleanValue();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Failures are ignored, which leaves the flag at the new cookie's default.
     */
    private void setHttpOnly(boolean httpOnly) {
        try {
            Field cookieAttribute = HttpCookie.class.getDeclaredField("httpOnly");
            cookieAttribute.setAccessible(true);
            cookieAttribute.set(httpCookie, httpOnly);
        } catch (Exception e) {
        }
    }

    /**
     * Fixed so that streams written earlier stay readable; changing it makes every stored cookie
     * fail to decode.
     */
    private static final long serialVersionUID = -683105838641400704L;
}
