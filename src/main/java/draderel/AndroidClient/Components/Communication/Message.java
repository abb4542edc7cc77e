/*
 * Holds one message and converts it to and from a byte frame: one type byte, four size bytes, then
 * UTF-8 text holding the identity, the action and separator-prefixed parameters. ToBytes writes
 * the frame and records its total length. FromBytes reads one frame from the start of a buffer and
 * returns null when the frame is incomplete or empty. getLength caches the frame length and
 * computes it through ToBytes when no conversion has set it yet. The static compress and
 * decompress methods apply GZIP to whole byte arrays or streams and are independent of the
 * framing.
 */
package draderel.AndroidClient.Components.Communication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import draderel.AndroidClient.Components.Utility;

public class Message
{
    /**
     * Written as its 36-character string form at the start of the content; FromBytes relies on
     * that fixed width to split the identity from the action.
     */
    private java.util.UUID identity;

    private String action;

    private Object[] body;
    
    /**
     * Defaults to Request. FromBytes overwrites it with the decoded type, which is null for an
     * unknown code.
     */
    private MessageType type = MessageType.Request;
    
    /**
     * 消息的总长度（包括5个字节的头部, 在调用getLength()、ToBytes()和FromBytes()方法时进行赋值）
     */
    private int length = -1;
    
    public Message(java.util.UUID identity, String action, Object[] body)
    {
        this.identity = identity;
        this.action = action;
        this.body = body;
    }
    
    public Message(java.util.UUID identity, String action)
    {
        this(identity, action, new Object[0]);
    }
    
    public Message(java.util.UUID identity, String action, Object body)
    {
        this(identity, action, new Object[] { body });
    }
    
    public java.util.UUID identity()
    {
        return identity;
    }
    
    public String action()
    {
        return action;
    }
    
    public Object[] body()
    {
        return body;
    }
    
    public MessageType type()
    {
        return type;
    }
    
    public void setType(MessageType type)
    {
        this.type = type;
    }
    
    /**
     * 消息的总长度（包括5个字节的头部, 未赋值时通过ToBytes()计算）
     */
    public int getLength() throws IOException
    {
        // The cached value stays valid when the type changes, since the type always occupies one
        // byte.
        if (length ==-1)
        {
            length = this.ToBytes().length;
        }
        return length;
    }
    
    /**
     * <pre>
     * 将byte[]转换为Message对象
     * byte[]数据格式：
     * |---1个字节的类型---|---4个字节内容长度---|---内容---|...[其它内容]
     * 第1个字节为类型，第2-5个字节为item内容的长度，第6个字节开始为内容
     * </pre>
     * @param length 有效数据长度
     */
    public static Message FromBytes(byte[] buffer, int length) throws IOException
    {
        Message msg = null;
        ByteArrayInputStream st = new ByteArrayInputStream(buffer);
        // 读取类型
        int t = st.read();
        byte[] temp = new byte[4];
        // 接收数据大小
        int size = 0;
        // The size bytes are stored in the reverse of Utility's byte order, so they are flipped
        // back before conversion.
        if (st.read(temp, 0, 4) == 4)
        {
            // 去除大小信息
            byte[] intArray = new byte[] { temp[3], temp[2], temp[1], temp[0] };
            size = Utility.ByteArrayToInt(intArray);
            // The content must be non-empty and at least size + 5 bytes must be valid; otherwise
            // msg stays null. Bytes past the frame are ignored.
            if (size > 0 && length >= size + 5)
            {
                byte[] body = new byte[size];
                st.read(body, 0, size);
                String result = new String(body);
                // The content is decoded with the platform default charset. The limit -1 keeps
                // trailing empty fields, so an empty last parameter still counts, and every
                // parameter comes back as a String whatever its original type.
                String[] arr = result.split(Seperator.PS(), -1);
                // The first field holds the 36-character UUID followed directly by the action.
                java.util.UUID identity = java.util.UUID.fromString(arr[0].substring(0, 36));
                String action = arr[0].substring(36);
                if (arr.length > 1)
                {
                    Object[] paramArray = new Object[arr.length - 1];
                    for (int i = 0; i < paramArray.length; i++)
                    {
                        paramArray[i] = arr[i + 1];
                    }
                    msg = new Message(identity, action, paramArray);
                }
                else
                {
                    msg = new Message(identity, action);
                }
                msg.type = MessageType.getMessageType(t);
                //length等于传输时的长度（item内容的长度+5个字节）
                msg.length = size + 5;
            }
        }
        st.close();
        return msg;
    }
    
    /**
     * <pre>
     * 将Message对象转换成byte[]
     * byte[]数据格式：
     * |---1个字节的类型---|---4个字节内容长度---|---内容---|...[其它内容]
     * 将消息转化为字节数组，第1个字节为类型，第2-5个字节为item内容的长度，第6个字节开始为内容
     * </pre>
     */
    public byte[] ToBytes() throws IOException
    {
        ByteArrayOutputStream st = new ByteArrayOutputStream();
        // The type code is written as a single byte, and four zero bytes reserve the size slot
        // until the content length is known.
        st.write(MessageType.getInt(this.type));
        for (int i = 0; i < 4; i++)
        {
            // 长度占位符，计算长度后再填入
            st.write(0);
        }
        st.write(this.identity.toString().getBytes("UTF-8"));
        st.write(this.action.getBytes("UTF-8"));
        if (this.body != null)
        {
            for (int i = 0; i < this.body.length; i++)
            {
                // Each parameter is preceded by the separator, and a null parameter writes nothing
                // after it, so it decodes as an empty string.
                st.write(Seperator.PS().getBytes("UTF-8"));
                if (body[i] != null)
                {
                    st.write(String.valueOf(body[i]).getBytes("UTF-8"));
                }
            }
        }
        byte[] result = st.toByteArray();
        st.close();
        /**
         * 将item内容的长度（总长度减去第1字节类型和第2-5字节长度）
         * 记录在第2-5个字节中
         */
        int size = result.length - 5;
        byte[] sizeByte = Utility.intToBytes(size);
        result[1] = sizeByte[3];
        result[2] = sizeByte[2];
        result[3] = sizeByte[1];
        result[4] = sizeByte[0];
        length = result.length;
        return result;
    }
    
    public static byte[] compress(byte[] input) throws Exception
    {
        final ByteArrayInputStream bais = new ByteArrayInputStream(input);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        compress(bais, baos);
        // toByteArray is taken before flush and close, which have no effect on a
        // ByteArrayOutputStream.
        byte[] output = baos.toByteArray();
        baos.flush();
        baos.close();
        bais.close();
        return output;
    }

    public static void compress(InputStream is, OutputStream os)
            throws Exception
    {
        // Compresses in 1024-byte chunks. Closing the GZIP stream also closes os, so the caller's
        // output stream is closed on return.
        GZIPOutputStream gos = new GZIPOutputStream(os);
        int count;
        byte data[] = new byte[1024];
        while ((count = is.read(data, 0, 1024)) != -1)
        {
            gos.write(data, 0, count);
        }
        gos.finish();
        gos.flush();
        gos.close();
    }

    public static void decompress(InputStream is, OutputStream os)
            throws Exception
    {
        // Closing the GZIP stream also closes is; os is left open for the caller.
        GZIPInputStream gis = new GZIPInputStream(is);
        int count;
        byte data[] = new byte[1024];
        while ((count = gis.read(data, 0, 1024)) != -1)
        {
            os.write(data, 0, count);
        }
        gis.close();
    }
    
    public static byte[] decompress(byte[] input) throws Exception
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(input);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        decompress(bais, baos);
        byte[] output = baos.toByteArray();
        baos.flush();
        baos.close();
        bais.close();
        return output;
    }
    
}
