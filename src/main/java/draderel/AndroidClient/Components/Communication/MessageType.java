/*
 * Kinds of framed message and their wire codes 1 to 4, used when Message writes and reads its type
 * byte.
 */
package draderel.AndroidClient.Components.Communication;

public enum MessageType
{
    // 网络请求
    Request, 
    // 网络响应
    Response, 
    // 主动推送消息
    Push,
    // 异常
    Exception;
    
    /**
     * 获取相应的MessageType值
     */
    public static MessageType getMessageType(int t) {
        MessageType type = null;
        // Unknown codes, including 0 and the -1 returned by reading an empty stream, give null.
        switch(t) {
            case 1:return MessageType.Request;
            case 2:return MessageType.Response;
            case 3:return MessageType.Push;
            case 4:return MessageType.Exception;
            default: break;
        }
        return type;
    }
    /**
     * 获取相应的int
     */
    public static int getInt(MessageType type)
    {
        int index = -1;
        // The two switches must stay inverse. A value of -1 means no match, and a null type throws
        // in the switch.
        switch(type) 
        {
            case Request:index =  1; break;
            case Response:index =  2; break;
            case Push:index =  3; break;
            case Exception:index =  4; break;
            default: break;
        }
        return index;
    }
    
}
