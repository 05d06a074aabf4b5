/*
 * Serializes Java values to JSON text by appending to one StringBuilder held in a WriterState.
 * writeValue and writeTypedField choose a writer from a JsonType tag. writeObject walks an
 * object's instance fields by reflection and recurses into maps, lists, collections, arrays and
 * nested objects through the same dispatch. beginObject and beginArray push a per-level counter
 * that writeName uses to place commas between fields, so each begin must be paired with its end,
 * and named fields must be written inside an open object.
 */
package app.codec;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class JsonWriter {
    /**
     * Holds the output buffer and the comma-tracking counter stack; the constructor replaces the
     * null initializer, and every writer reaches the buffer through it.
     */
    public WriterState state = null;

    public JsonWriter() {
        state = new WriterState();
        // The buffer has to be set here because WriterState starts with a null buffer and every
        // write appends to it.
        state.setBuffer(new StringBuilder());
    }

    /**
     * The pushed counter starts at the base level, so the first writeName inside this object adds
     * no leading comma.
     */
    public void beginObject() {
        state.push();
        state.getBuffer().append("{");
    }

    /**
     * Popping after the brace returns to the enclosing level, whose count was already raised by
     * the writeName that introduced this value, so that level's next name gets its comma.
     */
    public void endObject() {
        state.getBuffer().append("}");
        state.pop();
    }

    /**
     * The array writers place commas by index and never read this counter; pushing it keeps the
     * stack paired with endArray's pop.
     */
    public void beginArray() {
        state.push();
        state.getBuffer().append("[");
    }

    public void endArray() {
        state.getBuffer().append("]");
        state.pop();
    }

    /**
     * obj is cast to the Java type the tag implies, so a tag that doesn't match the object's class
     * throws ClassCastException. Here doubles, BigDecimal and BigInteger are written as bare
     * numbers, unlike the field writers. UNKNOWN falls back to toString as a quoted string, and
     * any tag not listed throws IllegalStateException via throwUnsupported.
     */
    public void writeValue(Object obj, JsonType type) throws IOException, IllegalAccessException {
        switch (type) {
            case MAP: {
                writeMap((Map<?, ?>) obj);
                break;
            }
            case OBJECT: {
                writeObject(obj);
                break;
            }

            case LIST: {
                writeList((List<?>) obj);
                break;
            }

            case COLLECTION: {
                writeCollection((Collection<?>) obj);
                break;
            }
            // Each element is dispatched by its own runtime type, and null elements become null.
            case OBJECT_ARRAY: {
                writeObjectArray((Object[])obj);
                break;
            }
            case INT_ARRAY: {
                writeIntegerArray((Integer[]) obj);
                break;
            }
            case LONG_ARRAY: {
                writeLongArray((Long[]) obj);
                break;
            }
            case BOOLEAN_ARRAY: {
                writeBooleanArray((Boolean[]) obj);
                break;
            }
            case STRING_ARRAY: {
                writeStringArray((String[])obj);
                break;
            }
            case STRING: {
                writeString((String)obj);
                break;
            }
            case CHAR_ARRAY: {
                // The char array becomes one JSON string, not an array; for example {'h','i'}
                // writes "hi".
                writeString( new String((char[])obj));
                break;
            }
            case CHARACTER_SEQUENCE: {
                writeString(((CharSequence)obj).toString());
                break;
            }
            case BYTE_ARRAY: {
                writeByteArray((byte[])obj);
                break;
            }
            case NUMBER_PRIMITIVE_FLOAT: {
                // A float is widened to double before printing, so 0.1f writes
                // 0.10000000149011612.
                writeDouble(((Number)obj).doubleValue());
                break;
            }
            case NUMBER_FLOAT:
            case NUMBER_DOUBLE:
            {
                writeDouble(((Number)obj).doubleValue());
                break;
            }
            case NUMBER_BYTE:
            case NUMBER_SHORT:
            case NUMBER_INTEGER:
            case NUMBER_PRIMITIVE_INTEGER: {
                // Byte, short and int values all widen to int without loss; for example (byte)-5
                // writes -5.
                writeInteger(((Number)obj).intValue());
                break;
            }
            case NUMBER_PRIMITIVE_LONG:
            case NUMBER_LONG: {
                writeLong(((Number)obj).longValue());
                break;
            }
            case NUMBER_BIG_DECIMAL:{
                writeBigDecimal((BigDecimal)obj);
                break;
            }
            case NUMBER_BIG_INTEGER:{
                writeBigInteger((BigInteger)obj);
                break;
            }
            case BOOLEAN:
            case BOOLEAN_PRIMITIVE: {
                writeBoolean((Boolean)obj);
                break;
            }
            case CHAR: {
                // String.valueOf on a Character gives a one-character string, so 'x' writes "x".
                writeString(String.valueOf(obj));
                break;
            }
            case NUMBER_PRIMITIVE_DOUBLE : {
                writeDouble(((Number)obj).doubleValue());
                break;
            }
            case CALENDAR: {
                // Only the Calendar's instant is kept; its time zone and field settings are
                // dropped, just as with a Date.
                writeDate(((Calendar)obj).getTime());
                break;
            }
            case DATE: {
                writeDate((Date)obj);
                break;
            }
            case ENUM: {
                // writeEnum writes the constant's toString text.
                writeEnum((Enum)obj);
                break;
            }
            case CLASS: {
                // getName gives the binary name, e.g. java.lang.String, or java.util.Map$Entry for
                // a nested class.
                writeString(((Class)obj).getName());
                break;
            }
            case FILE: {
                // getAbsolutePath resolves a relative File against the current working directory.
                writeString(((File)obj).getAbsolutePath());
                break;
            }
            case URL : 
            case URI: {
                writeString(obj.toString());
                break;
            }
            case UNKNOWN: {
                writeObjectAsString(obj);
                break;
            }
            case DOUBLE_ARRAY: {
                writeDoubleArray((Double[]) obj);
                break;
            }
            case INT_PRIMITIVE_ARRAY: {
                writeIntPrimitiveArray((int[]) obj);
                break;
            }
            case LONG_PRIMITIVE_ARRAY: {
                writeLongPrimitiveArray((long[]) obj);
                break;
            }
            case DOUBLE_PRIMITIVE_ARRAY: {
                writePrimitiveDoubleArray((double[]) obj);
                break;
            }
            case BOOLEAN_PRIMITIVE_ARRAY: {
                writePrimitiveBooleanArray((boolean[]) obj);
                break;
            }
            default:
                throwUnsupported(type, obj);
        }
    }

    /**
     * Only static fields are skipped; transient and final instance fields are written too. Each
     * tag comes from the field's declared type, not its runtime value, so a field declared as
     * Object that holds a String is tagged from Object.class. Fields come out subclass first, then
     * each superclass in turn.
     */
    public final void writeObject(Object obj) throws IllegalAccessException, IOException {
        if (obj == null) {
            writeNull();
            return;
        }
        beginObject();
        List<Field> fields = collectFields(obj);

        for (Field field : fields) {
            // setAccessible lets private fields be read; under the module system it throws
            // InaccessibleObjectException for classes in packages that are not open.
            field.setAccessible(true);
            if (Modifier.isStatic(field.getModifiers())) continue;
            Class<?> type = field.getType();
            JsonType fieldType = JsonType.UNKNOWN;
            fieldType = JsonUtils.typeOf(type);

            Object value = field.get(obj);
            // writeTypedField writes the name through writeName, which adds the comma before every
            // field but the first.
            writeTypedField(field.getName(), value, fieldType);
        }
        endObject();
    }

    /**
     * Climbs from the runtime class up to, but not including, Object and appends each class's
     * declared fields. A subclass field that shadows a superclass field of the same name therefore
     * appears twice, and an instance of Object itself yields an empty list.
     */
    public final <T> List<Field> collectFields(T obj) {
        List<Field> fields = new ArrayList<>();
        Class<?> c = obj.getClass();
        while (c != Object.class) {
            Field[] temp = c.getDeclaredFields();
            fields.addAll(Arrays.asList(temp));
            c = c.getSuperclass();
        }
        return fields;
    }

    public void throwUnsupported(JsonType type, Object obj) {
        // Reads obj.getClass() to build the message, so a null obj throws NullPointerException
        // instead.
        throw new IllegalStateException(String.format("Unsupported type: %s (%s)", type, obj.getClass().getName()));
    }

    /**
     * Every null value, whatever its tag, is written as "name":null before dispatch, so the cases
     * below always get a non-null value. Unlike writeValue, the floating-point, BigDecimal and
     * BigInteger cases write their numbers as quoted strings.
     */
    public void writeTypedField(String name, Object value, JsonType type) throws IOException, IllegalAccessException {

        if (value == null) {
            writeStringField(name, null);
            return;
        }

        switch (type) {
            case MAP: {
                writeMapField(name, (Map<?, ?>) value);
                break;
            }
            case OBJECT: {
                writeObjectField(name, value);
                break;
            }

            case LIST: {
                writeListField(name, (List<?>) value);
                break;
            }

            case COLLECTION: {
                writeCollectionField(name, (Collection<?>) value);
                break;
            }
            case OBJECT_ARRAY: {
                writeObjectArrayField(name, (Object[])value);
                break;
            }
            case INT_ARRAY: {
                writeIntegerArrayField(name, (Integer[]) value);
                break;
            }
            case LONG_ARRAY: {
                writeLongArrayField(name, (Long[]) value);
                break;
            }
            case BOOLEAN_ARRAY: {
                writeBooleanArrayField(name, (Boolean[]) value);
                break;
            }
            case DOUBLE_ARRAY: {
                writeDoubleArrayField(name, (Double[]) value);
                break;
            }
            case INT_PRIMITIVE_ARRAY: {
                writeIntPrimitiveArrayField(name, (int[]) value);
                break;
            }
            case LONG_PRIMITIVE_ARRAY: {
                writeLongPrimitiveArrayField(name, (long[]) value);
                break;
            }
            case DOUBLE_PRIMITIVE_ARRAY: {
                writePrimitiveDoubleArrayField(name, (double[]) value);
                break;
            }
            case BOOLEAN_PRIMITIVE_ARRAY : {
                writePrimitiveBooleanArrayField(name, (boolean[]) value);
                break;
            }
            case STRING_ARRAY: {
                writeStringArrayField(name, (String[])value);
                break;
            }
            case STRING: {
                writeStringField(name, (String) value);
                break;
            }
            case CHAR_ARRAY: {
                writeStringField(name, new String((char[])value));
                break;
            }
            case CHARACTER_SEQUENCE : {
                writeStringField(name, ((CharSequence)value).toString());
                break;
            }
            case BYTE_ARRAY: {
                writeByteArrayField(name, (byte[])value);
                break;
            }
            case NUMBER_FLOAT :
            case NUMBER_DOUBLE : 
            case NUMBER_PRIMITIVE_DOUBLE :
            case NUMBER_PRIMITIVE_FLOAT :
            {
                // All four floating tags go through writeDoubleField, which quotes the result; for
                // example 2.5 writes "2.5".
                writeDoubleField(name, value == null ? null : ((Number) value).doubleValue());
                break;
            }
            case NUMBER_BYTE :
            case NUMBER_INTEGER : 
            case NUMBER_SHORT : 
            case NUMBER_PRIMITIVE_INTEGER :
            {
                // Byte, short and int all widen to int without loss before the unquoted write.
                writeIntegerField(name, ((Number) value).intValue());
                break;
            }
            case NUMBER_LONG :
            case NUMBER_PRIMITIVE_LONG :
            {
                if( value == null ) {
                    writeStringField(name, null);
                }
                else {
                    writeLongField(name, ((Number) value).longValue());
                }
                break;
            }
            case NUMBER_BIG_DECIMAL: {
                writeBigDecimalField(name, (BigDecimal)value);
                break;
            }
            case NUMBER_BIG_INTEGER: {
                writeBigIntegerField(name, (BigInteger)value);
                break;
            }
            case BOOLEAN : 
            case BOOLEAN_PRIMITIVE : {
                writeBooleanField(name, (Boolean)value);
                break;
            }
            case CHAR : {
                writeStringField(name, String.valueOf(value));
                break;
            }
            case CALENDAR: {
                // The Calendar is reduced to its instant and written in the same form as a Date.
                writeDateField(name, ((Calendar)value).getTime());
                break;
            }

            case DATE: {
                writeDateField(name, (Date) value);
                break;
            }
            case ENUM: {
                writeEnumField(name, (Enum<?>)value);
                break;
            }

            case CLASS: {
                writeStringField(name, ((Class<?>)value).getName());
                break;
            }
            case FILE: {
                writeStringField(name, ((File)value).getAbsolutePath());
                break;
            }
            case URL:  
            case URI: {
                writeStringField(name,value.toString());
                break;
            }
            case UNKNOWN: {
                writeObjectAsStringField(name, value);
                break;
            }
            default:
                throwUnsupported(type, value);
        }
    }

    public void writeComma() {
        state.getBuffer().append(",");
    }

    public void writeNull() {
        state.getBuffer().append("null");
    }
    
    /**
     * obj is unboxed, so a null Boolean throws NullPointerException; writeBooleanArray passes
     * elements straight in, so a null element fails there as well.
     */
    public void writeBoolean(Boolean obj) {
		state.getBuffer().append(obj.booleanValue() ? "true" : "false");
	}


	/**
	 * Elements are written bare, e.g. {1.0, 2.5} gives [1.0,2.5]; a comma follows each element but
	 * the last, so an empty array writes [].
	 */
	public final void writePrimitiveDoubleArray(double[] obj) {
    	beginArray();
    	int length = obj.length;
    	for( int i=0; i<length;i++) {
    		writeDouble(obj[i]);
    		if( i<length-1 ) {
    			writeComma();
    		}
    	}
    	endArray();
	}

	/**
	 * The comma goes after every element except the last, so a one-element array gets no comma and
	 * an empty one writes [].
	 */
	public final void writeObjectArray(Object[] obj) throws IOException, IllegalAccessException {
		beginArray();
		int length = obj.length;
		for( int i=0;i<length; i++) {
			if (obj[i] == null) {
				writeNull();
			}
			else {
				writeValue(obj[i], JsonUtils.typeOf(obj[i].getClass()));
			}
			if( i<length-1) {
				writeComma();
			}
		}
		endArray();
		
	}

	public final void writeBooleanArray(Boolean[] obj) {
		beginArray();
		int length = obj.length;
		for( int i=0;i<length; i++) {
			writeBoolean(obj[i]);
			if( i<length-1) {
				writeComma();
			}
		}
		endArray();
	}

	/**
	 * A null element and the literal string "null" both come out as null through writeString.
	 */
	public final void writeStringArray(String[] obj) throws IOException, IllegalAccessException {
		beginArray();
		int length = obj.length;
		for( int i=0;i<length; i++) {
			writeString(obj[i]);
			if( i<length-1) {
				writeComma();
			}
		}
		endArray();
	}

	/**
	 * writeLong unboxes each element, so a null entry throws NullPointerException partway through
	 * the array.
	 */
	public final void writeLongArray(Long[] obj) {
		beginArray();
		int length = obj.length;
		for( int i=0;i<length; i++) {
			writeLong(obj[i]);
			if( i<length-1) {
				writeComma();
			}
		}
		endArray();
	}

	/**
	 * writeDouble uses String.valueOf(Object), so a null entry writes null instead of failing.
	 */
	public final void writeDoubleArray(Double[] obj) {
		beginArray();
		int length = obj.length;
		for( int i=0;i<length; i++) {
			writeDouble(obj[i]);
			if( i<length-1) {
				writeComma();
			}
		}
		endArray();
	}

	/**
	 * writeInteger unboxes each element, so a null entry throws NullPointerException.
	 */
	public final void writeIntegerArray(Integer[] obj) {
		beginArray();
		int length = obj.length;
		for( int i=0;i<length; i++) {
			writeInteger(obj[i]);
			if( i<length-1) {
				writeComma();
			}
		}
		endArray();
	}

	/**
	 * An enclosing beginObject is required: with an empty stack, counts.get(-1) throws
	 * IndexOutOfBoundsException. Trace for {"a":{"b":1},"c":2}: beginObject pushes -1; writeName a
	 * sees -1, writes no comma and sets 0; the inner beginObject pushes -1 and b writes no comma;
	 * endObject pops back to 0, so writeName c sees 0 > -1 and writes the comma.
	 */
	public void writeName(String name) {
        if (state.isCountAboveBase()) {
            writeComma();
        }
        state.incrementCount();
        state.getBuffer().append("\"").append(JsonUtils.escapeString(name)).append("\"").append(":");
    }

    /**
     * A null value and the exact four-letter string "null" both write a bare null; any other value
     * is escaped and quoted.
     */
    public void writeStringField(String name, String value) {
        writeName(name);
        if (value == null || value.equals("null")) {
            state.getBuffer().append("null");
        } else {
            state.getBuffer().append("\"").append(JsonUtils.escapeString(value)).append("\"");
        }
    }

    /**
     * The null rule is the same as writeStringField's; equals is case-sensitive, so "Null" is
     * quoted.
     */
    public void writeString(String value) {
        if (value == null || value.equals("null")) {
            state.getBuffer().append("null");
        }
        else {
        	state.getBuffer().append("\"").append(JsonUtils.escapeString(value)).append("\"");
        }
    }

    /**
     * Direct callers reach this null check; writeTypedField has already written null for a null
     * array before dispatch.
     */
    public final void writeBooleanArrayField(String name, Boolean[] obj) {
		writeName(name);
		if( obj == null ) {
			writeNull();
			return;
		}
		writeBooleanArray(obj);
	}

	/**
	 * Unlike writeBooleanArrayField, there is no null check: a null array throws
	 * NullPointerException after the name is already in the buffer.
	 */
	public final void writeIntegerArrayField(String name, Integer[] obj) {
		writeName(name);
		writeIntegerArray(obj);
	}

	public final void writeLongArrayField(String name, Long[] obj) {
		writeName(name);
		writeLongArray(obj);
	}

	public final void writeDoubleArrayField(String name, Double[] obj) {
		writeName(name);
		writeDoubleArray(obj);
	}

	public final void writeObjectArrayField(String name, Object[] obj) throws IOException, IllegalAccessException {
		writeName(name);
		writeObjectArray(obj);
	}

	public final void writeStringArrayField(String name, String[] obj) throws IOException, IllegalAccessException {
		writeName(name);
		writeStringArray(obj);
		
	}

	/**
	 * The number is quoted: writeString(String.valueOf(2.5)) appends "2.5", while writeDouble
	 * appends 2.5 bare.
	 */
	public final void writeDoubleField(String name, Double obj) {
		writeName(name);
		if( obj == null ) {
			writeNull();
			return;
		}
		writeString(String.valueOf(obj));
	}

	/**
	 * obj is unboxed, so it must be non-null; writeTypedField makes sure of that before calling.
	 */
	public void writeLongField(String name, Long obj) {
		writeName(name);
		String str = Long.toString(obj.longValue());		
		state.getBuffer().append(str);
	}

	/**
	 * The Date becomes an unquoted epoch-milliseconds number, so "when":0 is written for new
	 * Date(0).
	 */
	public final void writeDateField(String name, Date obj) {
		writeName(name);
		writeDate(obj);
	}

	public final void writeCollectionField(String name, Collection<?> obj) throws IOException, IllegalAccessException {
		writeName(name);
		writeCollection(obj);		
	}

	public void writeMapField(String name, Map<?,?> obj) throws IOException, IllegalAccessException {
		writeName(name);
		writeMap(obj);
	}

	/**
	 * writeObject writes null itself for a null obj, so the field is always complete.
	 */
	public void writeObjectField(String name, Object obj) throws IOException, IllegalAccessException {
		writeName(name);
		writeObject(obj);
	}

	/**
	 * value.toString() runs first, so a null value throws NullPointerException; the result follows
	 * writeString's null rule, so an object whose toString returns "null" writes null.
	 */
	public void writeObjectAsString(Object value) throws IOException {
		writeString(value.toString());
	}


    public void writeObjectAsStringField(String name, Object value) throws IOException {
		writeName(name);
		writeObjectAsString(value);
	}


	public final void writeByteArrayField(String name, byte[] value) {
		throw new UnsupportedOperationException("Not implemented");
	}

	public final void writeByteArray(byte[] value) {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * value is unboxed, so a null Boolean throws NullPointerException after the name has been
	 * appended.
	 */
	public void writeBooleanField(String name, Boolean value) {
		writeName(name);
		state.getBuffer().append(value.booleanValue() ? "true" : "false");
	}

	public final void writePrimitiveDoubleArrayField(String name, double[] obj) {
		writeName(name);
		writePrimitiveDoubleArray(obj);
	}

	/**
	 * A null Double prints as null; other values take Double.toString form, appended unquoted,
	 * e.g. 1e10 as 1.0E10 and NaN as NaN.
	 */
	public final void writeDouble(Double obj) {
		String str = String.valueOf(obj);
        state.getBuffer().append(str);
	}

	public final void writePrimitiveBooleanArrayField(String name, boolean[] obj) {
		writeName(name);
		if( obj == null ) {
			writeNull();
			return;
		}
		writePrimitiveBooleanArray(obj);		
	}

	/**
	 * Each boolean is autoboxed into writeBoolean, so no element here can be null.
	 */
	public final void writePrimitiveBooleanArray(boolean[] obj) {
        beginArray();
        int length = obj.length;
        for( int i=0; i<length; i++) {
        	writeBoolean(obj[i]);
        	if( i<length-1) {
        		writeComma();
        	}
        }
        endArray();		
	}

	/**
	 * value is unboxed, so the caller must pass a non-null Integer.
	 */
	public void writeIntegerField(String name, Integer value) {
        writeName(name);
        String str = Integer.toString(value.intValue());
        state.getBuffer().append(str);
    }

    public final void writeIntPrimitiveArrayField(String name, int[] obj) {
		writeName(name);
		writeIntPrimitiveArray(obj);
		
	}

	/**
	 * Each int is boxed into writeInteger; {3,4} gives [3,4].
	 */
	public final void writeIntPrimitiveArray(int[] obj) {
		 beginArray();
	        int length = obj.length;
	        for( int i=0; i<length; i++) {
	        	writeInteger(obj[i]);
	        	if( i<length-1) {
	        		writeComma();
	        	}
	        }
	        endArray();
		
	}

    public final void writeLongPrimitiveArrayField(String name, long[] obj) {
        writeName(name);
		writeLongPrimitiveArray(obj);        
	}

    /**
     * Each long is boxed into writeLong, so no element can be null; {5L} gives [5].
     */
    public final void writeLongPrimitiveArray(long[] obj) {
	    beginArray();
        int length = obj.length;
        for( int i=0; i<length; i++) {
        	writeLong(obj[i]);
        	if( i<length-1) {
        		writeComma();
        	}
        }
        endArray();	
	}

	/**
	 * The null branch in writeEnum is reached only by direct callers, since writeTypedField
	 * handles null first.
	 */
	public final void writeEnumField(String name, Enum<?> e) {
        writeName(name);
        writeEnum(e);
    }

    /**
     * toString is used rather than name(), so an enum that overrides toString writes that text
     * instead of its constant name.
     */
    public final void writeEnum(Enum<?> e) {
        if (e == null) {
            writeNull();
        } else {
            writeString(e.toString());
        }
    }

    /**
     * Each non-null element is tagged from its own runtime class and sent through writeValue, so
     * nested lists and maps recurse; a comma follows each element but the last.
     */
    public void writeList(List<?> list) throws IOException, IllegalAccessException {
        beginArray();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Object obj = list.get(i);
            if (obj == null) {
                writeNull();
            }
            else {
            	writeValue(obj,JsonUtils.typeOf(obj.getClass()));
            }
            if (i < size - 1) {
                writeComma();
            }
        }
        endArray();
    }
    
    /**
     * Null elements are written as null.
     * Output order follows the collection's iteration order.
     */
    public final void writeCollection(Collection<?> iter) throws IOException, IllegalAccessException {
        beginArray();
        boolean first = true;
        for( Object obj : iter) {
        		// Commas go before every element but the first, because for-each iteration gives
        		// no index to compare against size.
        		if (!first) {
        			writeComma();
        		}
        		first = false;
        		if (obj == null) {
        			writeNull();
        		} else {
        			writeValue(obj,JsonUtils.typeOf(obj.getClass()));
        		}
        }
        endArray();
    }

    /**
     * The loop repeats writeList's inline after the name; a change to element handling in one must
     * be made in the other to keep list fields and top-level lists alike.
     */
    public void writeListField(String name, List<?> list) throws IOException, IllegalAccessException {
        writeName(name);
        beginArray();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Object obj = list.get(i);
            if (obj == null) {
                writeNull();
            }
            else {
            	writeValue(obj,JsonUtils.typeOf(obj.getClass()));
            }
            if (i < size - 1) {
                writeComma();
            }
        }
        endArray();
    }

    /**
     * Keys become names through toStringValue, so a null key writes "null", and keys with equal
     * string forms, such as Integer 1 and String "1", give duplicate names. Entries appear in the
     * map's iteration order.
     */
    public void writeMap(Map<?,?> map) throws IOException, IllegalAccessException {
        beginObject();
        if (!map.isEmpty()) {
            // writeName inserts the separating commas between entries
            for (Map.Entry<?,?> entry : map.entrySet()) {
                Object key = entry.getKey();
                writeName(toStringValue(key));
                Object value = entry.getValue();
                if (value == null) {
                    writeNull();
                } else {
                	writeValue(value,JsonUtils.typeOf(value.getClass()));
                }
            }
        }
        endObject();
    }

    /**
     * Strings pass through as they are; anything else goes to String.valueOf, which returns "null"
     * for null instead of throwing.
     */
    public final String toStringValue(Object value) {
        return value instanceof String ? (String) value : String.valueOf(value);
    }

    /**
     * The value is quoted with its scale kept, e.g. new BigDecimal("1.50") writes "1.50", and
     * toString may use exponent form, so 1E+3 writes "1E+3".
     */
    public final void writeBigDecimalField(String name, BigDecimal value) {
        writeName(name);
        if( value == null ) {
            writeNull();
        }
        else {
            writeString(String.valueOf(value));
        }
            
    }

    public final void writeBigIntegerField(String name, BigInteger value){
        writeName(name);
        if( value == null) {
            writeNull();
        }
        else {
            writeString(String.valueOf(value));
        }    
    }

    /**
     * The number is appended bare; a null value appends null through String.valueOf(Object).
     */
    public final void writeBigDecimal(BigDecimal value) {
        String str = String.valueOf(value);
        state.getBuffer().append(str);            
    }

    public final void writeBigInteger(BigInteger value) {
        String str = String.valueOf(value);
        state.getBuffer().append(str);                    
    }

	/**
	 * obj is unboxed, so a null Integer throws NullPointerException.
	 */
	public void writeInteger(Integer obj) {
		String str = Integer.toString(obj.intValue());
        state.getBuffer().append(str);
	}

	/**
	 * A null Date throws NullPointerException; new Date(1000) writes 1000.
	 */
	public final void writeDate(Date obj) {
		// Written as milliseconds since the epoch.
		writeLong(obj.getTime());
	}

    /**
     * obj is unboxed, so a null Long throws NullPointerException.
     */
    public void writeLong(Long obj) {
		String str = Long.toString(obj.longValue());
        state.getBuffer().append(str);
	}

	/**
	 * Returns the whole buffer, including anything written earlier with this writer. A null input
	 * appends null. Only the OBJECT, MAP, LIST and COLLECTION types write here; any other type returns the buffer
	 * unchanged. IllegalAccessException is wrapped as IOException.
	 */
	public String toJson(Object anyObject) throws IOException{
    	if( anyObject == null ) {
    		this.writeNull();
        	return state.getBuffer().toString();
    	}
    	Class<?> clazz = anyObject.getClass();
    	// The tag comes from the runtime class, and only four tags write anything here.
    	JsonType type = JsonUtils.typeOf(clazz);
    	switch(type) {
    		case MAP: {
				try {
					writeMap((Map<?, ?>)anyObject);
				} catch (IllegalAccessException e) {
					// Wrapping the reflection failure lets toJson declare only IOException.
					throw new IOException(e);
				}
    			break;
    		}
    		case OBJECT: { 
				try {
					writeObject(anyObject);
				} catch (IllegalAccessException e) {
					throw new IOException(e);
				} 
    			break;
    		}
    		case COLLECTION: {
				try {
					writeCollection((Collection<?>)anyObject);
				} catch (IllegalAccessException e) {
					throw new IOException(e);
				}
    			break;
    		}
    		case LIST: { 
					try {
						writeList((List<?>)anyObject);
					} catch (IllegalAccessException e) {
						throw new IOException(e);
					} 
    			break;
    		}
    		default:
    			break;
    	}
    	return state.getBuffer().toString();
	}
}
