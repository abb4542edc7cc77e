package draderel.AndroidClient.Components.Communication;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Holds the session cookies (Mglobal's session id list) so they can be put in a Bundle. Cookies
 * are not Serializable themselves, so their fields are written one by one and read back as
 * BasicClientCookie.
 */
public class SerializableCookieStore implements Serializable
{
	private static final long serialVersionUID = 1L;

	private transient List<Cookie> cookies;

	/**
	 * @param cookies the cookies to keep; null keeps none
	 */
	public SerializableCookieStore(List<Cookie> cookies)
	{
		this.cookies = new ArrayList<Cookie>();
		if (cookies != null)
		{
			this.cookies.addAll(cookies);
		}
	}

	public List<Cookie> getCookie()
	{
		return cookies;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		out.writeInt(cookies.size());
		for (Cookie cookie : cookies)
		{
			out.writeObject(cookie.getName());
			out.writeObject(cookie.getValue());
			out.writeObject(cookie.getComment());
			out.writeObject(cookie.getDomain());
			out.writeObject(cookie.getExpiryDate());
			out.writeObject(cookie.getPath());
			out.writeInt(cookie.getVersion());
			out.writeBoolean(cookie.isSecure());
			// The Domain attribute as the server sent it, which decides whether subdomains match.
			String domainAttr = null;
			if (cookie instanceof ClientCookie)
			{
				domainAttr = ((ClientCookie) cookie).getAttribute(ClientCookie.DOMAIN_ATTR);
			}
			out.writeObject(domainAttr);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		int count = in.readInt();
		cookies = new ArrayList<Cookie>(count);
		for (int i = 0; i < count; i++)
		{
			BasicClientCookie cookie = new BasicClientCookie((String) in.readObject(), (String) in.readObject());
			cookie.setComment((String) in.readObject());
			cookie.setDomain((String) in.readObject());
			cookie.setExpiryDate((Date) in.readObject());
			cookie.setPath((String) in.readObject());
			cookie.setVersion(in.readInt());
			cookie.setSecure(in.readBoolean());
			String domainAttr = (String) in.readObject();
			if (domainAttr != null)
			{
				cookie.setAttribute(ClientCookie.DOMAIN_ATTR, domainAttr);
			}
			cookies.add(cookie);
		}
	}
}
