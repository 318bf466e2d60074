/*
 * Serializes an object graph into JSON-like text appended to a caller's StringBuilder. The public
 * stringify dispatches on runtime type: strings and boxed primitives are written directly, while
 * collections, maps, arrays and other objects go to helpers that write the brackets and call
 * stringify back for each element. A depth counter rises by one on entry into a collection, map,
 * object array or object, and anything nested past maxDepth is replaced by a marker. Plain objects
 * are read field by field through reflection.
 */
package nz.ac.renreren.cs.ig.languages.java.instrumentation.encoder;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DefaultEncoder implements Encoder {
	/**
	 * Default of 2: top-level value at depth 0, its members at 1, theirs at 2, and anything at
	 * depth 3 prints the marker.
	 */
	private int maxDepth = 2;

	@Override
	public void stringify(Object obj,StringBuilder jsonBuilder) {
		// Every top-level call starts counting nesting from zero.
		stringify(obj,0,jsonBuilder);
	}

	/**
	 * Returns the same builder it was given. A null obj, or an object whose fields can't be
	 * read, is written as null.
	 */
	public StringBuilder stringify(Object obj,int depth,StringBuilder jsonBuilder) {
		if(depth<=maxDepth) {
			if (obj == null) {
				return jsonBuilder.append("null");
			}
			else if (obj instanceof String || obj instanceof Character) {
				// Backslashes and quotes inside the value are escaped.
				return jsonBuilder.append("\"" + String.valueOf(obj).replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
			}
			else if (obj instanceof Integer || obj instanceof Double || obj instanceof Boolean || obj instanceof Float || obj instanceof Short || obj instanceof Long || obj instanceof Byte) {
				// Primitive array elements also land here, autoboxed by the helper calls.
				return jsonBuilder.append(String.valueOf(obj));
			}else if(obj instanceof Collection) {
				return stringifyCollection((Collection)obj,depth,jsonBuilder);
			}else if(obj instanceof Object[]) {
				return stringifyObjectArray((Object[])obj,depth,jsonBuilder);
			}else if(obj instanceof int[]) {
				return stringifyPrimitiveArray((int[])obj,depth,jsonBuilder);
			}else if(obj instanceof boolean[]) {
				return stringifyPrimitiveArray((boolean[])obj,depth,jsonBuilder);
			}else if(obj instanceof double[]) {
				return stringifyPrimitiveArray((double[])obj,depth,jsonBuilder);
			}else if(obj instanceof float[]) {
				return stringifyPrimitiveArray((float[])obj,depth,jsonBuilder);
			}else if(obj instanceof Map) {
				return stringfyMap((Map)obj,depth,jsonBuilder);
			}
			else if(obj instanceof Object) {
				// The length before any field is written is what setLength restores on failure.
				int start=jsonBuilder.length();
				try {
					stringfyObject(obj,depth,jsonBuilder);
				} catch (Throwable e) {
					e.printStackTrace();
					// drop the half-written object, so that the output stays whole
					jsonBuilder.setLength(start);
					jsonBuilder.append("null");
				}
			}
			return jsonBuilder;
		}else {
			// The marker is appended as bare text in place of the value.
			return jsonBuilder.append("reach maximum depth");
		}
	}
	
	private StringBuilder stringifyObjectArray(Object[] obj,int depth, StringBuilder output) {
		// Primitive array helpers skip this increment, so their scalar elements are never cut off
		// by the limit.
		depth=depth+1;
		output.append("[");
		for (int i=0; i< obj.length; i++) {
			// A comma follows every element but the last, e.g. three items give "[a,b,c]"; once
			// depth is past maxDepth no separator is written.
			if(i==obj.length-1 || depth>maxDepth) {
				this.stringify(obj[i],depth,output);
			}else {
				this.stringify(obj[i],depth,output);
				output.append(",");
			}
		}
		output.append("]");
		return output;
	}

	private StringBuilder stringifyPrimitiveArray(double[] obj,int depth, StringBuilder output) {
		output.append("[");
		for (int i=0; i< obj.length; i++) {
			if(i==obj.length-1 || depth>maxDepth) {
				this.stringify(obj[i],depth,output);
			}else {
				this.stringify(obj[i],depth,output);
				output.append(",");
			}
		}
		output.append("]");
		return output;
	}

	private StringBuilder stringifyPrimitiveArray(int[] obj,int depth, StringBuilder output) {
		output.append("[");
		for (int i=0; i< obj.length; i++) {
			if(i==obj.length-1 || depth>maxDepth) {
				this.stringify(obj[i],depth,output);
			}else {
				this.stringify(obj[i],depth,output);
				output.append(",");
			}
		}
		output.append("]");
		return output;
	}

	private StringBuilder stringifyPrimitiveArray(boolean[] obj,int depth, StringBuilder output) {
		output.append("[");
		for (int i=0; i< obj.length; i++) {
			if(i==obj.length-1 || depth>maxDepth) {
				this.stringify(obj[i],depth,output);
			}else {
				this.stringify(obj[i],depth,output);
				output.append(",");
			}
		}
		output.append("]");
		return output;
	}

	private StringBuilder stringifyPrimitiveArray(float[] obj,int depth, StringBuilder output) {
		output.append("[");
		for (int i=0; i< obj.length; i++) {
			if(i==obj.length-1 || depth>maxDepth) {
				this.stringify(obj[i],depth,output);
			}else {
				this.stringify(obj[i],depth,output);
				output.append(",");
			}
		}
		output.append("]");
		return output;
	}

	private StringBuilder stringifyCollection(Collection<?> obj,int depth, StringBuilder output) {
		depth=depth+1;
		// Collections have no index, so this counter finds the last element for the comma rule.
		int i=0;
		// Collections are wrapped as an object with one "elements" array.
		output.append("{\"elements\":[");
		for (Object e: obj) {
			if(i==obj.size()-1 || depth>maxDepth) {
				this.stringify(e,depth,output);
			}else {
				this.stringify(e,depth,output);
				output.append(",");
			}
			i++;
		}
		output.append("]}");
		return output;
	}

	private StringBuilder stringfyMap(Map<?,?> obj,int depth, StringBuilder output) {
		depth=depth+1;
		output.append("{\"elements\":{");
		int counter=0;
		// Entries are written in the map's own iteration order.
		for (Map.Entry<?,?> entry: obj.entrySet()) {
			if(counter!=obj.size()-1 && depth<=maxDepth) {
				output.append("\"");
				// Keys are written through their toString inside quotes; only values recurse.
				output.append(entry.getKey());
				output.append("\":");
				this.stringify(entry.getValue(),depth,output);
				output.append(",");
			}else {
				output.append("\"");
				output.append(entry.getKey());
				output.append("\":");
				this.stringify(entry.getValue(),depth,output);
			}
			counter+=1;
		}
		output.append("}}");
		return output;
	}

	private StringBuilder stringfyObject(Object obj,int depth, StringBuilder output) throws Throwable {
		depth=depth+1;
		MethodHandles.Lookup lookup = MethodHandles.lookup();
		// Only the class's own declared fields, static ones included; inherited fields are not
		// written.
		List<Field> fields = new ArrayList<Field>(Arrays.asList(obj.getClass().getDeclaredFields()));
		// skip the outer-instance reference and the instrumentation observer field
		for(int i=0;i<fields.size();i++) {
			if(fields.get(i).getName().equals("this$0")|| fields.get(i).getName().equals("__observer")) {
				// Stepping i back keeps the element that slides into this slot from being skipped.
				fields.remove(i);
				i--;
			}
		}
		// With no fields left, only the class name is written, e.g. {"class":"Foo"}.
		if(fields.size()==0){
			output.append("{\"class\":\"");
			output.append(obj.getClass().getSimpleName());
			output.append("\"}");
		}else {
			output.append("{\"class\":\"");
			output.append(obj.getClass().getSimpleName());
			output.append("\",");
			for(int i =0; i<fields.size();i++) {
				Field f=fields.get(i);
				// Made accessible first so that unreflectGetter can read private fields; any
				// failure is thrown up to the catch in stringify.
				f.setAccessible(true);
				MethodHandle mh = lookup.unreflectGetter(f);
				if(i==fields.size()-1) {
					output.append("\"");
					output.append(f.getName());
					output.append("\":");
					// A static getter takes no receiver, while an instance getter needs obj.
					if(Modifier.isStatic(f.getModifiers())) {
						this.stringify(mh.invoke(),depth,output);	
					}else {
						this.stringify(mh.invoke(obj),depth,output);
					}
				}else {
					output.append("\"");
					output.append(f.getName());
					output.append("\":");
					if(Modifier.isStatic(f.getModifiers())) {
						this.stringify(mh.invoke(),depth,output);	
					}else {
						this.stringify(mh.invoke(obj),depth,output);
					}
					output.append(",");
				}
				
			}	
			output.append("}");
		}		
		return output;
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	/**
	 * Takes effect on later stringify calls.
	 */
	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}
	
}
