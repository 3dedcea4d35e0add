package org.valtaro.af.framework;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

import org.valtaro.af.utiles.json.JSONArray;
import org.valtaro.af.utiles.json.JSONObject;
import org.valtaro.af.utiles.text.StringRegexp;

/**
 * <p>El objeto <strong>Entity</strong> es una clase abstracta que representa una entidad de datos por 
 * ejemplo telefonos o cuentas y brindan metodos comunes para hacer consultas realizar
 * operaciones sobre ellas antes de ser consideradas en el contexto de un negocio.</p>
 */
public abstract class Entity extends Object implements Cloneable {
	
//---CONSTRUCTORES E INICIALIZADORES----------------------------------------------

    /**
     * <p>Permite inicializar el estado de un objeto en particular, hereda desde este objeto
     * permitiendo establecer todos sus atributos a partir de un Map que contiene
     * todos los nombres de los campos con sus valores contenidos</p>
     * @param mapToInit Map con todos los atributos que contienen el valor como objetos
     */
    public void lazyInit(Map mapToInit) {
            
        // Each entry goes one of four ways. A null value is skipped. A JSONArray is ignored. A
        // JSONObject becomes a child entity. Anything else goes to setValueForKey for type
        // conversion.
        Iterator it = mapToInit.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entryMap = (Map.Entry)it.next();
            
            // Null values are skipped, so a null in the map never clears a field that already
            // holds a value.
            if (entryMap == null || entryMap.getValue() == null)
                continue;
            
            String key = entryMap.getKey().toString();
            java.lang.Object value = entryMap.getValue();
            
	        if(value != null) {
	        	// Only nested objects get the lookup below. Their key loses its leading capital so
	        	// it matches the field name, e.g. "Cuenta" becomes "cuenta".
	        	if(value instanceof JSONObject) {
	        	    
	        	    // Se modifica la primera letra de la llave
	        		key = StringRegexp.firstCharacterToLowerCase(key);
	        		
	        		try {
	        		    
	        		    // Intenta recuperar el campo en la clase padre.
	        		    Class parentClass = this.getClass();
	        		    INFO("Parent class canonical name: " + parentClass.getCanonicalName());
	        		    
	        		    Field field = null;
	        		    
	        		    // Only the runtime class and its direct superclass are searched here. A
	        		    // field declared two or more levels up is not found by name and falls to
	        		    // the setter path.
	        		    try{
	        		        // Intenta obtener el campo de la clase actual
	        		        field = parentClass.getDeclaredField(key);
	        		    }
	        		    catch (NoSuchFieldException no) {
                            
	        		        // Intenta recuperar el campo de una clase "Padre"
	        		        Class superClass = parentClass.getSuperclass();
	        		        
	        		        // If neither class declares the field, the whole JSONObject is passed
	        		        // to a public "set"+Key method whose parameter accepts it. Failures
	        		        // there are swallowed.
	        		        try {
	        		            // Obtiene el campo de la superClase
	        		            field = superClass.getDeclaredField(key);
	        		        }
	        		        catch (NoSuchFieldException ns) {
	        		            
	        		            // Si no encontro el campo, intenta invocar el metodo
	        		            // "set"+key (key con la primera letra en mayuscula)
	        		            EntityFactory.setValueForKeyMethod(this, key, value);
	        		        }
	        		    }
	        		    
	        		    // After the setter fallback the field is still null, so this entry is
	        		    // finished.
	        		    if (field == null) continue;
	        		    // Intenta recuperar el tipo de objeto que es el campo
	        		    String classCanonicalName = field.getType().getCanonicalName();
	        		    
	        		    if (classCanonicalName.equals(new String("java.lang.String")) ){
	        		        
	        		        // Si el campo es una cadena, asigna directamente el valor 
	        		        EntityFactory.setValueForKey(this, key, value);
	        		        
	        		    }
	        		    else {
	        		        
	        		        // Si es un objeto entonces se instancia una entidad hija
	        		        // en funcion de esta
	        		        field.setAccessible(true);
	        		        // The child is built from the declared field type, so that type needs
	        		        // a public no-argument constructor. Interfaces and abstract types
	        		        // yield null, and the field is then left untouched. The recursive
	        		        // lazyInit fills nested objects depth first.
	        		        Entity entityChild = EntityFactory.createEntityInstance(field.getType().getCanonicalName());
	        		        
	        		        // Si existe el objeto hijo, establece el estado respectivo
	        		        if( entityChild != null) {
	        		            
								// Realiza un lazyInit a partir del objeto en forma de Map
	        		            entityChild.lazyInit(((JSONObject)value).getMap());
	        		            
	        		            // Establece la entidad al campo del objeto padre
	        		            field.set(this, entityChild);
	        		        }
	        		    }
	        		    
	        		}catch (Exception ex){
	        			// A reflection failure is logged and the loop goes on, so one bad entry
	        			// does not stop the rest of the map.
	        			ERROR(ex.toString());
	        			ex.printStackTrace();
	        		}
		        	
	        	}
	        	else if(value instanceof JSONArray) {
	        	    // Los arreglos no se asignan
	        	}
	        	else {
	        	    
	        	    // Scalars are converted to the field's type there. Types it does not handle
	        	    // are silently ignored.
	        	    EntityFactory.setValueForKey(this, key, value);
	        	}
	        }
        }
    }

//---MÉTODOS GENERALES------------------------------------------------

    /** @see java.lang.Object */
    public java.lang.Object clone() {
        java.lang.Object cloned=null;
        try{
           // This is a shallow copy: child entities and collections are shared with the original.
           // Entity implements Cloneable, so super.clone succeeds and the catch leaves null only
           // in theory.
           cloned = super.clone();
        }catch(CloneNotSupportedException cnse) {
           ERROR(cnse.toString());
        }
        return cloned;
    }
	
    /**
     * By default this does nothing. Subclasses may override it.
     */
    public void setIsFilter(boolean value) {
    
    }
    
    /**
     * By default this does nothing. It is paired with isJoineable.
     */
    public void join(Entity entity) {
        
    }
    
    /**
     * By default an entity reports that it cannot be joined.
     */
    public boolean isJoineable() {
        return false;
    }
    
//---MÉTODOS ESTATICOS------------------------------------------------

    /**
     * <p>Permite retornar un objeto creado a partir del nombre de la clase</p>
     * @param className Cadena de Texto con el nombre del Objeto
     * @return Objeto Retornado
     */
    public static Entity _createEntityInstance(String className) {
        // The static helpers below only delegate to EntityFactory and add no behaviour.
        return EntityFactory.createEntityInstance(className);
    }

    /**
     * <p>Permite asignar un valor a un campo de un objeto java, a partir de su nombre </p>
     * @param entity Objeto al cual se le asigna el valor a un campo especifico
     * @param key Nombre del campo a ser asignado con el valor
     * @param value Valor de asignar al campo [key] del objeto entity
     */
    public static void _setValueForKey(java.lang.Object entity, String key, java.lang.Object value) {
        EntityFactory.setValueForKey(entity, key, value);
    }

    /**
     * <p>Permite asignar un valor a un campo de un objeto java, a partir de su nombre </p>
     * @param entity Objeto al cual se le asigna el valor a un campo especifico
     * @param key Nombre del campo a ser asignado con el valor
     * @param value Valor de asignar al campo [key] del objeto entity
     */
    public static void _setValueForKey(java.lang.Object entity, java.lang.Object key, java.lang.Object value) {
        EntityFactory.setValueForKey(entity, key, value);
    }

    /**
     * <p>Permite asignar un valor a un campo de un objeto java, a partir de su nombre </p>
     * @param entityParent Objeto al cual se le asigna el valor a un campo especifico
     * @param keyPath Nombre del campo a ser asignado con el valor
     * @param value Valor de asignar al campo [key] del objeto entity
     */
    public static void _setValueForKeyField(Entity entityParent, String keyPath, java.lang.Object value) {
        EntityFactory.setValueForKeyField(entityParent, keyPath, value);
    }
    
    /**
     * <p>Permite asignar un valor a un campo de un objeto java, invocando al metodo set, a partir de su nombre </p>
     * @param entity Objeto al cual se le asigna el valor a un campo especifico
     * @param key Nombre del campo a ser asignado con el valor
     * @param value Valor de asignar al campo [key] del objeto entity
     */
    public static void _setValueForKeyMethod(java.lang.Object entity, java.lang.Object key, java.lang.Object value) {
        EntityFactory.setValueForKeyMethod(entity, key, value);
    }

    /**
     * <p>Permite obtener el valor de un campo de un objeto Java invocando al metodo get a partir del nombre del atributo</p>
     * @param entity Objeto del cual se extrae el valor del campo especifico
     * @param key Nombre del campo asociado al objeto
     * @return Objeto que contiene el valor del campo del objeto
     */
    public static java.lang.Object _getValueForKey(java.lang.Object entity, java.lang.Object key) {
        return EntityFactory.getValueForKey(entity, key);
    }
}
