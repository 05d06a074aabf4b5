/*
 * Reads two device properties through a class found by name at run time. The constructor loads the
 * class, creates an instance with the given Context and looks up its getString(int) method. It
 * throws a reflection exception if any step fails, so callers must handle the class being absent.
 * Each read passes one of two fixed int keys to that method and casts the result to String.
 */
package system.property;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertiesReader {
	
	public final Method getStringMethod;
	public final Object target;
	private final int PRIMARY = 289;
	private final int SECONDARY = 3;
	
	public SystemPropertiesReader(Context context) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException
	{
	    Class systemProperties = Class.forName("com.sprint.internal.SystemProperties");
	    
	    Constructor ctor = systemProperties.getConstructor(new Class[] { Context.class });
	    
	    target = ctor.newInstance(new Object[] { context });
	    
	    getStringMethod =  systemProperties.getDeclaredMethod("getString", new Class[] { int.class });
	}
	
	  public String readPrimaryProperty()
			      throws InvocationTargetException, IllegalAccessException
			    {
			      return (String)getStringMethod.invoke(target, new Object[] { Integer.valueOf(PRIMARY) });
			    }

	  public String readSecondaryProperty()
			      throws InvocationTargetException, IllegalAccessException
			    {
			      return (String)getStringMethod.invoke(target, new Object[] { Integer.valueOf(SECONDARY) });
			    }
}
