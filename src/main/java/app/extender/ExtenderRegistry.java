package app.extender;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads app extenders by class name and caches the instances.
 */
public final class ExtenderRegistry {

   public static  Map<String, AppExtender> extenders = 
                                            new HashMap<String, AppExtender>();
   
  /**
   * Synchronized so the lookup and the insert happen as one step and each name gets a single
   * cached instance. A failed load is not cached, so it is tried again next time.
   */
  public static synchronized AppExtender loadExtender(String name) 
      throws ClassNotFoundException, InstantiationException, 
      IllegalAccessException {
     
    AppExtender appExt = extenders.get(name);
     
    if(appExt == null) {
       try {
         // The class needs an accessible no-argument constructor and must extend AppExtender. Any
         // failure, including a wrong type, comes out as IllegalArgumentException.
         appExt = Class.forName(name).asSubclass(AppExtender.class).newInstance();
         extenders.put(name, appExt);
         
       } catch (Exception e) {
         throw new IllegalArgumentException("Unable to load app extender: " 
             + name, e);
       }
     }
     
     return appExt;
   }

}
