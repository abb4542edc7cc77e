/*
 * Runs a request/response and push protocol over one blocking TCP socket, and all callers share
 * the single INSTANCE. Connect opens the channel and starts a listener thread that executes run.
 * That thread reads bytes into receiveBuffer, cuts out complete Message objects and dispatches
 * them by type. Before writing, a caller adds a Request keyed by a random UUID to the shared
 * requests list. CallTcp then waits on signal under lockObj until the listener removes that entry,
 * while CallAsync returns at once and its callbacks fire on the listener thread.
 */
package draderel.AndroidClient.Components.Communication;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Mglobal;

public class ServiceSocketClient implements Runnable{
	public final static ServiceSocketClient INSTANCE = new ServiceSocketClient();
	/**
	 * Fair lock shared by the listener and every synchronous caller; signal, made from it, wakes
	 * waiting CallTcp calls.
	 */
	private final static Lock lockObj = new ReentrantLock(true);
	private final static  Condition signal = lockObj.newCondition();
	private 	Thread listenerThread = null;
	private 	Selector selector  = null;
	/**
	 * Count of unparsed bytes held at the start of receiveBuffer.
	 */
	private  int currentBufferIndex =0;
	/**
	 * Set together with result by the listener under lockObj for a synchronous reply; true means
	 * result holds an exception body.
	 */
	private 	boolean isError = false;
	private 	boolean isConnected = false;
	/**
	 * CallTcp reads this as seconds, so the default allows 1000 seconds per synchronous call.
	 */
	private 	int timeoutSeconds = 1000;
	/**
	 * Pending calls, matched to replies by UUID string; loops over it also synchronize on the list
	 * itself.
	 */
	private 	List<Request> requests = new Vector<Request>();
	private   SocketChannel channel;
	/**
	 * Collects bytes across reads so a message split over several reads can be joined; its size
	 * caps how much unparsed data may build up.
	 */
	private 	byte [] receiveBuffer = new byte[512000];
	private 	Object []  result;
	/**
	 * Scratch buffer for a single channel read, cleared and flipped on each pass.
	 */
	private  ByteBuffer buffer = ByteBuffer.allocate(512000);
	
	/**
	 * Created on the first add; a HashSet keeps only one entry when the same listener is added
	 * twice.
	 */
	private 	Collection<PushReceiveListener> pushReceiveListeners;
	private	Collection<StatusChangeListener> statusChangeListeners;
	
	
	 
	private  String  host ;
	private int port;
	
	public  boolean IsConnected(){
		return this.isConnected;
	}
	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}
	public void setTimeoutSeconds(int seconds) {
		this.timeoutSeconds = seconds;
	}
	
	public void addStatusChangeListener(StatusChangeListener listener) {
		if (statusChangeListeners == null)
			statusChangeListeners = new HashSet<StatusChangeListener>();
		statusChangeListeners.add(listener);
	}
	
	public int getStatusChangeListenerCount() {
		return statusChangeListeners==null? 0:statusChangeListeners.size();
	}
	
	public void removeStatusChangeListener(StatusChangeListener listener) {
		if (statusChangeListeners != null)
			statusChangeListeners.remove(listener);
	}
	/**
	 * Calls every status listener on the caller's thread with a new event; does nothing if no
	 * listener was ever added.
	 */
	protected synchronized void ChangeStatus(boolean status)
	{
		if (statusChangeListeners != null) {
			StatusChangeEvent event = new StatusChangeEvent(this,status);
			Iterator<StatusChangeListener> iter = statusChangeListeners.iterator();
			while (iter.hasNext()) {
				StatusChangeListener listener = iter.next();
				listener.onStatusChanged(event);
			}		
		}		
	}
	
	public void addPushReceiveListener(PushReceiveListener listener){
		if (pushReceiveListeners == null)
			pushReceiveListeners = new HashSet<PushReceiveListener>();
		pushReceiveListeners.add(listener);
	}

	public void removePushReceiveListener(PushReceiveListener listener){
		if (pushReceiveListeners != null)
			pushReceiveListeners.remove(listener);
	}
	/**
	 * Hands a push to every push listener on the listener thread, in HashSet order.
	 */
	protected synchronized void PushReceived(String action,Object [] body)
	{
		if (pushReceiveListeners != null) {
			PushReceiveEvent event = new PushReceiveEvent(action,body);
			Iterator<PushReceiveListener> iter = pushReceiveListeners.iterator();
			while (iter.hasNext()) {
				PushReceiveListener listener = iter.next();
				listener.onPushReceived(event);
			}		
		}		
	}

	/**
	 * Private so INSTANCE stays the only object.
	 */
	private  ServiceSocketClient(){ 
	}
	
	/**
	 * Replaces any old channel and selector, then connects in blocking mode with a 10000 ms
	 * timeout. It starts a fresh listener thread and notifies status listeners. Any failure closes
	 * both and is rethrown as an IOException, with isConnected false.
	 */
	public synchronized void Connect(String host,int port) throws IOException,ClosedChannelException,ConnectException
	{
		this.host = host;
		this.port = port;
		if (channel != null)
			channel.close();
		if (selector != null)
			selector.close();
		channel = SocketChannel.open();
		SplashScreen.myLog(" ------>>> host "+host+" port ---->>"+port);
		channel.configureBlocking(true);
		selector = Selector.open();   
		try
		{
			channel.socket().connect(new InetSocketAddress(host,port),10000);
			isConnected = true;
			ServiceSocketClient receiveClient = this;
			// An older listener that is still alive is interrupted; the new thread then reads from
			// the new channel.
			if(listenerThread!=null && listenerThread.getState()!=Thread.State.TERMINATED)
				listenerThread.interrupt();
			listenerThread = new Thread(receiveClient,"listener");
			listenerThread.start();
			ChangeStatus(this.isConnected);
		} catch (Exception e) {
			e.printStackTrace();
			SplashScreen.myLog("超时了 -----------> "+e.getMessage());
			isConnected = false;
			try {
				channel.close();
			} catch (IOException e1) {
			}
			try {
				selector.close();
			} catch (IOException e1) {
			}
			throw new IOException("网络无法连接，请联网后重试！");
		} 
	   
	}
	/**
	 * Does nothing when getHttpModule is true. Otherwise it drops all status listeners first, so
	 * the ChangeStatus(false) in finally reaches none of them, and close errors are swallowed.
	 */
	public void Disconnect()
	{
		if(!Mglobal.getHttpModule()){
		try {
			if (statusChangeListeners != null) {
				Iterator<StatusChangeListener> iter = statusChangeListeners.iterator();
				while (iter.hasNext()) {
					iter.next();
					iter.remove();
				}	
			}
			statusChangeListeners = null;
			if (channel != null)
				channel.close();
			if (selector != null)
				selector.close();
		} catch (IOException e) {
		} finally {
			isConnected = false;
			ChangeStatus(isConnected);
		}
		}
	}
	/**
	 * Body of the listener thread; any exception escaping Receive closes the channel and marks the
	 * client disconnected.
	 */
	@Override
	public void run() {
		if(!Mglobal.getHttpModule()){
		try {
				Receive();
			} catch (Exception e) {
				try {
					channel.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				isConnected = false;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loops while connected: each read is appended to receiveBuffer, then complete messages are
	 * parsed from the front until Message.FromBytes returns null. A read of zero, end of stream
	 * (-1), or more bytes than the free space closes the channel and ends the loop.
	 */
	private void Receive() { 
		int n = 0;
		try {
			while (isConnected) { 
				buffer.clear();
				n = channel.read(buffer);
				buffer.flip();
				// Example: with 511000 bytes held only 1000 are free, so a 1500-byte read closes
				// the connection.
				if (n > receiveBuffer.length - currentBufferIndex) {
					channel.close();
					isConnected = false;
				} else if (n > 0) {
					buffer.get(receiveBuffer,currentBufferIndex,n);
					currentBufferIndex += n;
					// Handle every complete message currently held in the receive buffer
					do {
						Message message = Message.FromBytes(receiveBuffer, currentBufferIndex);
						if (message == null)	break;
						// signal.signalAll() needs lockObj held; it is released once per handled
						// message. Every waiting call wakes and waits on while its own request is
						// still pending.
						lockObj.lock();
						try {
						switch (message.type()) {
						// An async request runs its callback here on the listener thread; a sync
						// request gets the body stored and its waiters woken. Removing the entry
						// is what ends the caller's wait.
						case Response:
							synchronized (requests) {
								for (int i=0;i<requests.size();i++) {
									final Request request = requests.get(i);
									if (request.Identity.toString().equals(message.identity().toString())) {
										if (request.IsAsync) { 
											final RPCCallBack callback = request.Callback;
											final Object obj = request.Obj;
											if (callback != null) 
												callback.CallBack(obj, message.body());
										} else {
											result = message.body();
											isError = false;											    
											signal.signalAll();
										}
										requests.remove(i);
									}
								}
							}
							break;
						// A push answers no request; waiters are woken anyway and wait again,
						// since their requests are still pending.
						case Push:
							SplashScreen.myLog("Push-----------------");
								PushReceived(message.action(),message.body());
								signal.signalAll();
							break;
						// Same matching as Response, but the text of the first body element
						// becomes the exception message, and sync callers see isError true.
						case Exception:
							synchronized (requests) {
								for (int i=0;i<requests.size();i++) {
									final Request request = requests.get(i);
									if (request.Identity.toString().equals(message.identity().toString())) {
										if (request.IsAsync) { 
											final RPCExceptionCallBack exceptionCallback = request.ExceptionCallback;
											Object obj = request.Obj;
											Exception exception = new Exception(message.body()[0].toString());
											if (exceptionCallback != null) {
												exceptionCallback.ExceptionCallBack(obj, exception);
											}
										} else {
											result = message.body();
											isError = true;
											signal.signalAll();
										}
										requests.remove(i);
									}
								}
							}
							break;
						}
						// Drop the handled message from the front of the buffer
						currentBufferIndex -= message.getLength();
						// Example: holding 300 bytes with a 120-byte message first, 180 bytes
						// remain and move to index 0 for the next parse.
						System.arraycopy(receiveBuffer, message.getLength(), receiveBuffer, 0, currentBufferIndex);
						int clearEnd = Math.min(currentBufferIndex+message.getLength()+1, receiveBuffer.length);
						for (int i=currentBufferIndex+1;i<clearEnd;i++)
						{
							receiveBuffer[i] = 0;
						}
						} finally {
							lockObj.unlock();
						}
					} while(true);
				} else {
					channel.close();
					isConnected = false;
				}
			}
		} catch (ClosedSelectorException e) {
			e.printStackTrace();
			isConnected = false;
		} catch (IOException e) {
			e.printStackTrace();
			isConnected = false;
		 
		}
	}
	/**
	 * Sends one request and blocks until the listener answers it or timeoutSeconds pass. It
	 * reconnects first if needed and registers the UUID before writing, so a fast reply finds it.
	 * Returns the reply body, or null if interrupted; an Exception reply is thrown as an Exception
	 * with the text of its first element.
	 */
	public Object [] CallTcp(String action, Object[] body) throws Exception
	{
			UUID identity = UUID.randomUUID();
			Message message = new Message(identity,action,body);
			message.setType(MessageType.Request);
			try {
				if (!isConnected)	Connect(this.host,this.port);
		 
					// Thread.interrupted clears the flag; an interrupted caller returns null
					// before anything is registered or sent.
					if (Thread.interrupted() ) { return null; } 
					synchronized (requests) {
						requests.add(new Request(identity,false, null,null,null));
					}
				Object[] reply;
				boolean failed;
				try {
					// The write happens under lockObj, so the listener cannot handle any message,
					// this reply included, until awaitNanos releases the lock.
					lockObj.lock();
					ByteBuffer b = ByteBuffer.wrap(message.ToBytes());
					this.channel.write(b);
					// awaitNanos returns the time left, so unrelated wakeups keep the original
					// deadline; 1000 seconds is 1,000,000,000,000 ns.
					long nanos = TimeUnit.SECONDS.toNanos(timeoutSeconds);
					while (isPending(identity) && nanos > 0)
						nanos = signal.awaitNanos(nanos);
					// Still pending at the deadline: the entry is removed so a late reply matches
					// nothing, then a timeout exception is thrown.
					if (isPending(identity)) {
						synchronized (requests) {
							for (int i=0;i<requests.size();i++) {
								final Request request = requests.get(i);
								if (request.Identity.toString().equals(message.identity().toString())) 
									requests.remove(i);
							}
						}
						throw new Exception("连接超时!");
					}
					// Read while the lock is held: the listener sets result for the next reply
					// only after it has the lock again.
					reply = result;
					failed = isError;
				} catch (InterruptedException e) {
				
					e.printStackTrace();
					throw e;
				} finally {
					lockObj.unlock();
				}
				if (failed == true) {
					SplashScreen.myLog("返回结果--->"+reply[0].toString());
					throw new Exception(reply[0].toString());
				}
				for (int i=0;i<reply.length;i++) {
				}
				return reply;
			} catch (InterruptedException e) {
				synchronized (requests)  {
					for (int i=0;i<requests.size();i++) {
						final Request request = requests.get(i);
						if (request.Identity.toString().equals(message.identity().toString())) 
							requests.remove(i);
					}
				}
				return null;
	 
			}

	}
	/**
	 * True while the listener has not yet removed the request with this UUID; compares string
	 * forms.
	 */
	private boolean isPending(UUID identity) {
		synchronized (requests) {
			for (int i=0;i<requests.size();i++) {
				if (requests.get(i).Identity.toString().equals(identity.toString()))
					return true;
			}
		}
		return false;
	}
	/**
	 * Synchronous entry point that behaves exactly as CallTcp.
	 */
	public Object [] Call(String action, Object[] body) throws Exception
	{
		return(CallTcp(action, body));
		}

	/**
	 * Registers the request with its callbacks, writes it and returns without waiting. The write
	 * is not under lockObj and there is no timeout, so an unanswered request stays in the list.
	 */
	public void CallAsync(String action, Object[] body, RPCCallBack callback, Object obj, RPCExceptionCallBack exceptionCallback) throws Exception
	{
		UUID identity = UUID.randomUUID();
		Message message = new Message(identity,action,body);
		message.setType(MessageType.Request);
		if (!isConnected)	Connect(this.host,this.port);
		
		// An interrupted caller returns silently with the flag cleared and nothing sent.
		if (Thread.interrupted() ) { return; } 
		synchronized (requests) {
			requests.add(new Request(identity, true,callback, exceptionCallback,obj));
		}

		byte [] buffer = message.ToBytes();
		ByteBuffer b = ByteBuffer.wrap(buffer);
		this.channel.write(b);
	}
	/**
	 * With no exception callback, an Exception reply only removes the pending entry.
	 */
	public void CallAsync(String action, Object[] body, RPCCallBack callback, Object obj) throws Exception
	{
		CallAsync(action, body,callback,obj , null);
	}

}
