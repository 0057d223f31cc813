/*
 * JSON object node backed by a LinkedTreeMap from member names to elements. Every insert passes
 * through add, which turns a null value into JsonNull and rejects a null name. The addProperty
 * overloads wrap their values through createJsonElement. Lookups return null for a missing name.
 * The typed getters cast whatever value is stored, and equals and hashCode delegate to the member
 * map.
 */
package com.torrevan.baselib.io.google.gson;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;
import java.util.Set;

public final class JsonObject extends JsonElement
{
	private final LinkedTreeMap<String, JsonElement> members;
	
	public JsonObject()
	{
		this.members = new LinkedTreeMap<String, JsonElement>();
	}
	
	public void add(String memberName, JsonElement memberValue)
	{
		// A null value is stored as JsonNull, so has() still reports the member as present.
		if (memberValue == null) memberValue = JsonNull.INSTANCE;
        // $Gson$Preconditions.checkNotNull throws on a null name, so every key in the map is
        // non-null.
        members.put($Gson$Preconditions.checkNotNull(memberName), memberValue);
    }
    
    public JsonElement remove(String memberName)
    {
        return members.remove(memberName);
    }
    
    public void addProperty(String property, String value)
    {
        this.add(property, createJsonElement(value));
    }

    public void addProperty(String property, Number value)
    {
        this.add(property, createJsonElement(value));
    }

    public void addProperty(String property, Boolean value)
    {
        this.add(property, createJsonElement(value));
    }

    public void addProperty(String property, Character value)
    {
        this.add(property, createJsonElement(value));
    }
    
    /**
     * For example, addProperty("a", (String) null) stores JsonNull, while addProperty("a", 5)
     * stores a JsonPrimitive that wraps 5.
     */
    private JsonElement createJsonElement(Object value)
    {
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
    }

    public Set<Map.Entry<String, JsonElement>> entrySet()
    {
        return members.entrySet();
    }
    
    public boolean has(String memberName)
    {
        return members.containsKey(memberName);
    }
    
    public JsonElement get(String memberName)
    {
        // A missing name gives null, while a member added with a null value gives JsonNull, so the
        // two cases can be told apart.
        if(members.containsKey(memberName)){
            JsonElement element =  members.get(memberName);
            return element != null ? element : JsonNull.INSTANCE;
        }
        return null;
    }
    
    public JsonPrimitive getAsJsonPrimitive(String memberName)
    {
        // A member of another type throws ClassCastException, and a missing name returns null.
        return (JsonPrimitive) members.get(memberName);
    }
    
    public JsonArray getAsJsonArray(String memberName)
    {
        return (JsonArray) members.get(memberName);
    }
    
    public JsonObject getAsJsonObject(String memberName)
    {
        return (JsonObject) members.get(memberName);
    }

    @Override
    public boolean equals(Object o)
    {
        // Two objects are equal exactly when their member maps are equal, so the comparison runs
        // over every name and element.
        return (o == this) || (o instanceof JsonObject 
                && ((JsonObject)o).members.equals(members));
    }

    @Override
    public int hashCode()
    {
        return members.hashCode();
    }
}
