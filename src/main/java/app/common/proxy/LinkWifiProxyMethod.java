/*
 * Handles the WiFi proxy for configurations that hold it as a proxySettings enum plus an
 * mHttpProxy object inside linkProperties, reached through reflection. NONE means no proxy; STATIC
 * means the host, port and exclusion list sit in the mHttpProxy object's mHost, mPort and
 * mExclusionList fields. writeProxy sets the enum first, then creates mHttpProxy if it is absent
 * or overwrites its fields in place. Unlike the parent class, hosts are stored and compared
 * without quotes.
 */
package app.common.proxy;

import android.net.wifi.WifiConfiguration;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Reads and writes the WiFi proxy through the hidden {@code proxySettings}
 * and {@code linkProperties} fields of {@code WifiConfiguration}, via
 * reflection.
 */
public class LinkWifiProxyMethod extends LegacyWifiProxyMethod {
	
	public LinkWifiProxyMethod() {
		super();
	}

  @Override
	public ProxyResult readProxyStatus(WifiConfiguration config) {
		ProxyResult result = new ProxyResult();
		try {
			final String host;
			final Integer port;
			final String exclude;
			
			Field proxySetting = config.getClass().getField("proxySettings");
			Object proxySets = proxySetting.get(config);

			// NONE from the ProxySettings enum
			Object noneEnum = Enum.valueOf((Class<Enum>) proxySetting.getType(), "NONE");
			// Enum constants are singletons, so an identity check against NONE from the field's
			// own enum type is enough.
			if (proxySets == noneEnum)
			{
				// Only message is set here, so the result reports no proxy while success stays
				// false.
				result.message = "Proxy not set";				
			}
			else
			{
				Field linkProperties = config.getClass().getField("linkProperties");
				Object linkPropertiesText = linkProperties.get(config);				
				
				// getDeclaredFields sees only fields declared on the runtime class itself, so a
				// field inherited from a superclass is not found this way.
				Field[] linkDeclaredFields = linkPropertiesText.getClass().getDeclaredFields();				
				Field httpProxyProperties = findField(linkDeclaredFields, "mHttpProxy");
				httpProxyProperties.setAccessible(true);
				Object proxyText = httpProxyProperties.get(linkPropertiesText);
				if (proxyText == null) 
					result.message = "Proxy not set";
				else
				{
					Field[] _declaredFields = proxyText.getClass().getDeclaredFields();
					Field fHost = findField(_declaredFields, "mHost");
					fHost.setAccessible(true);
					host = (String) fHost.get(proxyText);
		
					Field fPort = findField(_declaredFields, "mPort");
					fPort.setAccessible(true);
					port = (Integer) fPort.get(proxyText);
		
					Field fExclude = findField(_declaredFields, "mExclusionList");
					fExclude.setAccessible(true);
					exclude = (String) fExclude.get(proxyText);
					
					// For example, mHost h, mPort 8080 and an empty exclusion list give "Proxy
					// set: h:8080,".
					result.setSuccess("Proxy set: " + host + ":" + port + "," + exclude);				
				}
			}
		}
		catch(Exception e) {
				result.message = e.getMessage();
		}
		
		return result;
	}

    @Override
	public boolean matchesProxy(WifiConfiguration config, String proxy_host, int port) {
		try
		{
			final String host;
			final Integer _port;
			
			Field proxySetting = config.getClass().getField("proxySettings");
			Object proxySets = proxySetting.get(config);

			// NONE from the ProxySettings enum
			Object noneEnum = Enum.valueOf((Class<Enum>) proxySetting.getType(), "NONE");
			// NONE matches only a null host. Any value other than NONE or STATIC never matches.
			if (proxySets == noneEnum)
			{
				if (proxy_host == null)
					return true;
			}			
			else
			{				
				// STATIC from the ProxySettings enum
				Object staticEnum = Enum.valueOf((Class<Enum>) proxySetting.getType(), "STATIC");
				if (proxySets == staticEnum)			
				{
					Field linkProperties = config.getClass().getField("linkProperties");
					Object linkPropertiesText = linkProperties.get(config);				
					
					Field[] linkDeclaredFields = linkPropertiesText.getClass().getDeclaredFields();				
					Field httpProxyProperties = findField(linkDeclaredFields, "mHttpProxy");
					httpProxyProperties.setAccessible(true);
					
					Object proxyText = httpProxyProperties.get(linkPropertiesText);			
					if (proxyText == null) {
						if (proxy_host == null)
							return true;
					} else {			
						Field[] _declaredFields = proxyText.getClass().getDeclaredFields();					
						Field fHost = findField(_declaredFields, "mHost");
						fHost.setAccessible(true);
						host = (String) fHost.get(proxyText);
			
						Field fPort = findField(_declaredFields, "mPort");
						fPort.setAccessible(true);
						_port = (Integer) fPort.get(proxyText);
						
						// _port is unboxed for the comparison, so a null mPort throws and is
						// caught and logged, giving false. The host is compared unquoted.
						if (host != null && host.equals(proxy_host) && _port == port)
							return true;
					}
				}
			}
						
		}
		catch(Exception e)
		{
			Log.e("ProxyMethod", e.getMessage());
		}
		
		return false;
	}	
	
	@Override
	public ProxyResult writeProxy(WifiConfiguration config, String proxy_host, int port, String exclude)
	{
  	ProxyResult result = new ProxyResult();
		try {			
			Field proxySetting = config.getClass().getField("proxySettings");
			 
			// If no host has been set, then clear all the proxy settings
			if (proxy_host == null)			
			{
				Object noneEnum = Enum.valueOf((Class<Enum>) proxySetting.getType(), "NONE");
				// When the setting is already NONE, the configuration is left untouched. Otherwise
				// only proxySettings changes, and mHttpProxy keeps its old contents.
				if (noneEnum.equals(proxySetting.get(config)))
				{
					result.setSuccess("Proxy not set");
				}
				else
				{				
					proxySetting.set(config, Enum.valueOf((Class<Enum>)proxySetting.getType(), "NONE"));
					result.setSuccess("Proxy set: ");
				}
			}
			else
			{
				// STATIC from the ProxySettings enum
				proxySetting.set(config, Enum.valueOf((Class<Enum>)proxySetting.getType(), "STATIC"));
				
				// proxySettings is already STATIC at this point, so it stays STATIC even if a
				// later step throws.
				Field linkProperties = config.getClass().getField("linkProperties");
				Object linkPropertiesText = linkProperties.get(config);				
				
				Field[] linkDeclaredFields = linkPropertiesText.getClass().getDeclaredFields();				
				Field httpProxyProperties = findField(linkDeclaredFields, "mHttpProxy");
				httpProxyProperties.setAccessible(true);
				Object proxyText = httpProxyProperties.get(linkPropertiesText);			
				// With no proxy object yet, one is built through the field type's public (String,
				// int, String) constructor and then read back. The field writes below then set its
				// exclusion list to the exclude argument.
				if (proxyText == null) {
					Class cProxyProperties = httpProxyProperties.getType(); // return type of mHttpProxy
					Constructor consProxyProperties = cProxyProperties.getConstructor(String.class, Integer.TYPE, String.class);
					Object proxyText2 = consProxyProperties.newInstance(proxy_host, port, "");
					httpProxyProperties.set(linkPropertiesText, proxyText2);
					
					proxyText = httpProxyProperties.get(linkPropertiesText);
				}	
				
				if (proxyText != null)	
				{
					Field[] _declaredFields = proxyText.getClass().getDeclaredFields();					
					Field fHost = findField(_declaredFields, "mHost");
					fHost.setAccessible(true);
					fHost.set(proxyText, proxy_host);
		
					Field fPort = findField(_declaredFields, "mPort");
					fPort.setAccessible(true);
					fPort.set(proxyText, port);
		
					Field fExclude = findField(_declaredFields, "mExclusionList");
					fExclude.setAccessible(true);
					fExclude.set(proxyText, exclude);
					
					result.setSuccess( String.format("Proxy set: %s, %s:%d, %s", config.SSID, proxy_host, port, exclude ));
				}
			}

		}
		catch (RuntimeException | IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchFieldException | NoSuchMethodException e) {
			// A ClassCastException from the casts is a RuntimeException, so it also lands here and
			// becomes the result message.
			result.message = e.getMessage();
		}
		return result;
	}	  
}
