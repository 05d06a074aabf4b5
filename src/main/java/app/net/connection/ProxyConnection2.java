/*
 * Declares the full contract of a proxied connection on top of Connection2's type and info
 * accessors. The contract covers opening, connecting, closing, releasing and recycling; moving
 * data through ByteBuffer and SslBuffer arguments; throttle and rate state; and per-app,
 * per-domain and keep-alive details. Implementations define what each call does.
 */
package app.net.connection;

import app.db.usage.DomainStatisticTable;
import com.velledex.utilities.exceptions.NotFoundException;
import dns.transport.HttpResponse;
import net.melroro.ConnectionHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import javax.net.ssl.HostnameVerifier;

public interface ProxyConnection2 extends Connection2
{
  void close();

  void disconnect();

  int getId();

  void setResponse(HttpResponse response);

  /**
   * Links a response to the ProxyConnection that handles the request, unlike setResponse, which
   * takes only the response.
   */
  void attach(HttpResponse response, ProxyConnection requestHandler);

  void flush();

  long onDownstreamFilled(ByteBuffer buffer);

  void fail(Exception e);

  boolean isForceHttpConnectionClose();

  boolean isConnected();

  String getReferer();

  void open();

  void setResponseListener(ProxyConnection connection);

  ConnectionHandler getRequestHandler();

  void release();

  boolean isReadable();

  /**
   * Returns the throttle levels; the array layout is defined by the implementation.
   */
  int[] getThrottleLevels();

  boolean isThrottleActive();

  void resume();

  DomainStatisticTable.BondingMode getConnectionState();

  int getProtocol();

  int getRateLimit();

  boolean isAlive();

  UidResolver.AppInfo getAddressOrDefault();

  int getAppId();

  void onConnectionTimeout();

  /**
   * The verifier is chosen by SNI hostname, and lookup may fail with NotFoundException.
   */
  HostnameVerifier getHostnameVerifier(String sniHostname) throws NotFoundException;

  ByteBuffer getBuffer();

  void onResponseSourceFilled(long bytes);

  void setConnectionState(DomainStatisticTable.BondingMode connectionState);

  void setBlocking(boolean blocking);

  boolean hasPendingData();

  /**
   * Takes an SslBuffer rather than a ByteBuffer, and may fail with IOException.
   */
  void onUpstreamFilled(SslBuffer buffer) throws IOException;

  ProxyConnection getListener();

  boolean connect(InetSocketAddress addr);

  void clearState();

  void flushBuffers();

  void retry();

  String getAddress();

  boolean hasPipelinedRequests();

  void recycle();

  boolean isReusable();

  void begin();

  void read();

  boolean isKeepAlive();

  boolean isClosing();

}
