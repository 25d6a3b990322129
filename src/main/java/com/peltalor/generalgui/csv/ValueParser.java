/*
 * Converts text into String, Integer, Double or Boolean values through parsers registered by exact
 * class at construction. parse looks up the parser for the requested class and casts its result.
 * For each of the four types, null or an empty string gives null.
 */
package com.peltalor.generalgui.csv;

import java.util.HashMap;
import java.util.Map;

public class ValueParser {
    /**
     * Keyed by exact class, so asking for int.class or Number.class finds no parser.
     */
    private Map<Class<?>, ParserI<Object>> parsers = new HashMap<Class<?>, ParserI<Object>>();
    
    public ValueParser() {
        init();
    }
    
    private <T> void register(Class<T> clazz, ParserI<Object> parser) {
        parsers.put(clazz, parser);
    }
    
    public <T> T parse(Class<T> clazz, String value) {
        ParserI<Object> parser = parsers.get(clazz);
        
        // An unregistered class yields a null parser and hence a NullPointerException.
        return clazz.cast(parser.parse(value));
    }
    
    private void init() {
        register(String.class, new ParserI<Object>() {
            public String parse(String value) {
                String v = value;
                
                if (!isPresent(value)) {
                    v = null;   
                }
                
                return v;
            }
        });
        
        register(Integer.class, new ParserI<Object>() {
            public Integer parse(String value) {
                Integer v = null;
                
                if (isPresent(value)) {
                    // Integer.valueOf throws NumberFormatException on text such as "1.5" or " 7".
                    v = Integer.valueOf(value);
                }
        
                return v;
            }       
        });
        
        register(Double.class, new ParserI<Object>() {
            public Double parse(String value) {
                Double v = null;
                
                if (isPresent(value)) {
                    v = Double.valueOf(value);
                }
                
                return v;
            }
        });
        
        register(Boolean.class, new ParserI<Object>() {
            public Boolean parse(String value) {
                Boolean v = null;
                
                if (isPresent(value)) {
                    // "true", "yes" and "y" in any case give TRUE; any other non-empty text, such
                    // as "no" or "1", gives FALSE.
                    if ("TRUE".equalsIgnoreCase(value) || "YES".equalsIgnoreCase(value) || "Y".equalsIgnoreCase(value)) {
                        v = Boolean.TRUE;
                    } else {
                        v = Boolean.FALSE;
                    }
                }
                
                return v;
            }       
        });       
    }
    
    
    /**
     * Only null and the empty string count as absent; a blank such as " " is present, so the
     * Integer parser throws on it.
     */
    private boolean isPresent(String value) {
        boolean isPresent = true;
        
        if (value == null || "".equals(value)) {
            isPresent = false;
        }
        
        return isPresent;
    }
}
