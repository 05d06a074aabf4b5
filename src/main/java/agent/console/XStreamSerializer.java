/*
 * Turns objects into XML and back through one XStream instance that uses the KXml2 driver. The
 * constructor skips XStream's own converter setup and registers a fixed converter list by hand.
 * Priorities decide which converter handles a given type. register adds field aliases, and
 * serialize and deserialize delegate to toXML and fromXML.
 */
package agent.console;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.basic.BigDecimalConverter;
import com.thoughtworks.xstream.converters.basic.BigIntegerConverter;
import com.thoughtworks.xstream.converters.basic.BooleanConverter;
import com.thoughtworks.xstream.converters.basic.ByteConverter;
import com.thoughtworks.xstream.converters.basic.CharConverter;
import com.thoughtworks.xstream.converters.basic.DateConverter;
import com.thoughtworks.xstream.converters.basic.DoubleConverter;
import com.thoughtworks.xstream.converters.basic.FloatConverter;
import com.thoughtworks.xstream.converters.basic.IntConverter;
import com.thoughtworks.xstream.converters.basic.LongConverter;
import com.thoughtworks.xstream.converters.basic.NullConverter;
import com.thoughtworks.xstream.converters.basic.ShortConverter;
import com.thoughtworks.xstream.converters.basic.StringBufferConverter;
import com.thoughtworks.xstream.converters.basic.StringConverter;
import com.thoughtworks.xstream.converters.basic.URIConverter;
import com.thoughtworks.xstream.converters.basic.URLConverter;
import com.thoughtworks.xstream.converters.collections.ArrayConverter;
import com.thoughtworks.xstream.converters.collections.BitSetConverter;
import com.thoughtworks.xstream.converters.collections.CharArrayConverter;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.converters.collections.PropertiesConverter;
import com.thoughtworks.xstream.converters.extended.EncodedByteArrayConverter;
import com.thoughtworks.xstream.converters.extended.FileConverter;
import com.thoughtworks.xstream.converters.extended.GregorianCalendarConverter;
import com.thoughtworks.xstream.converters.extended.JavaClassConverter;
import com.thoughtworks.xstream.converters.extended.JavaFieldConverter;
import com.thoughtworks.xstream.converters.extended.JavaMethodConverter;
import com.thoughtworks.xstream.converters.extended.LocaleConverter;
import com.thoughtworks.xstream.converters.extended.SqlDateConverter;
import com.thoughtworks.xstream.converters.extended.SqlTimeConverter;
import com.thoughtworks.xstream.converters.extended.SqlTimestampConverter;
import com.thoughtworks.xstream.converters.reflection.ExternalizableConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.converters.reflection.SelfStreamingInstanceChecker;
import com.thoughtworks.xstream.converters.reflection.SerializableConverter;
import com.thoughtworks.xstream.core.JVM;
import com.thoughtworks.xstream.core.util.ClassLoaderReference;
import com.thoughtworks.xstream.io.xml.KXml2Driver;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Uses xStream to serialize or deserialize objects to or from XML
 */
public class XStreamSerializer implements KeyValueAccessor {
  /**
   * Configured once in the constructor; aliases added later through register apply to every later
   * call.
   */
  public XStream xstream;

  public XStreamSerializer() {
    // XStream's constructor calls setupConverters, so this empty override runs in its place, and
    // every converter the instance uses comes from the registrations below.
    xstream = new XStream(new KXml2Driver()) {
      // disable default xstream converters
      @Override
      public void setupConverters() {
      }
    };

    // register the default converter set by hand
    JVM jvm = new JVM();

    // The reflection converter shares the instance's mapper and reflection provider, and it is
    // reused at the end for SelfStreamingInstanceChecker.
    Mapper mapper = xstream.getMapper();
    ReflectionProvider reflectionProvider = xstream.getReflectionProvider();
    ReflectionConverter reflectionConverter = new ReflectionConverter(mapper, reflectionProvider);
    // XStream tries higher priorities first, so very low priority makes reflection the fallback
    // for any type no other converter claims.
    xstream.registerConverter(reflectionConverter, XStream.PRIORITY_VERY_LOW);

    ClassLoaderReference classLoaderReference;
    // Reuses the instance's ClassLoaderReference when there is one and otherwise wraps the loader.
    // This way the serializable, externalizable and Java class, method and field converters all
    // load classes through one reference.
    if (xstream.getClassLoader() instanceof ClassLoaderReference) {
      classLoaderReference = (ClassLoaderReference) xstream.getClassLoader();
    } else {
      classLoaderReference = new ClassLoaderReference(xstream.getClassLoader());
    }
    // Low priority places Serializable and Externalizable handling above plain reflection but
    // below the type-specific converters.
    xstream
        .registerConverter(
            new SerializableConverter(mapper, reflectionProvider, classLoaderReference), XStream.PRIORITY_LOW);
    xstream.registerConverter(
        new ExternalizableConverter(mapper, classLoaderReference), XStream.PRIORITY_LOW);
    // Very high priority lets null values be handled before any other converter is asked.
    xstream.registerConverter(new NullConverter(), XStream.PRIORITY_VERY_HIGH);
    // Each normal-priority converter from here on covers one specific type family, so it outranks
    // the serializable and reflection fallbacks.
    xstream.registerConverter(new IntConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new FloatConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new DoubleConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new LongConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new ShortConverter(), XStream.PRIORITY_NORMAL);
    // The cast selects the Converter overload of registerConverter, since this type can also be
    // taken as a single-value converter.
    xstream.registerConverter((Converter) new CharConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new BooleanConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new ByteConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new StringConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new StringBufferConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new DateConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new BitSetConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new URIConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new URLConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new BigIntegerConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new BigDecimalConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new ArrayConverter(mapper), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new CharArrayConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new CollectionConverter(mapper), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new MapConverter(mapper), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new PropertiesConverter(), XStream.PRIORITY_NORMAL);
    // Same cast as for CharConverter; byte arrays are written as encoded text rather than one
    // element per byte.
    xstream.registerConverter((Converter) new EncodedByteArrayConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new FileConverter(), XStream.PRIORITY_NORMAL);
    // The SQL date and time converters are added only when the JVM reports SQL support, so
    // construction still works where those classes are absent.
    if (jvm.supportsSQL()) {
      xstream.registerConverter(new SqlTimestampConverter(), XStream.PRIORITY_NORMAL);
      xstream.registerConverter(new SqlTimeConverter(), XStream.PRIORITY_NORMAL);
      xstream.registerConverter(new SqlDateConverter(), XStream.PRIORITY_NORMAL);
    }
    xstream.registerConverter(new JavaClassConverter(classLoaderReference), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new JavaMethodConverter(classLoaderReference), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new JavaFieldConverter(classLoaderReference), XStream.PRIORITY_NORMAL);
    xstream
        .registerConverter(new LocaleConverter(), XStream.PRIORITY_NORMAL);
    xstream.registerConverter(new GregorianCalendarConverter(), XStream.PRIORITY_NORMAL);
    // The checker watches for this serializer instance, so an attempt to write the serializer
    // itself goes to the checker instead of ordinary reflection.
    xstream.registerConverter(new SelfStreamingInstanceChecker(reflectionConverter, this), XStream.PRIORITY_NORMAL);
  }

  /**
   * Makes fieldName, declared in definedIn, appear as aliasName in the XML, both when writing and
   * when reading.
   */
  public void register(String fieldName, Class definedIn, String aliasName) {
    xstream.aliasField(fieldName, definedIn, aliasName);
  }

  /**
   * Rebuilds the object graph the XML describes; element names and aliases decide the result's
   * type, so callers must cast it.
   */
  public Object deserialize(String obsoleteSettingsXml) {
    return xstream.fromXML(obsoleteSettingsXml);
  }

  /**
   * Produces XML using the converters and aliases configured above.
   */
  public String serialize(Object obj) {
    return xstream.toXML(obj);
  }

}
