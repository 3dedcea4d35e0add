package org.valtaro.af.framework;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;

import org.valtaro.af.utiles.date.DateFormatter;
import org.valtaro.af.utiles.text.StringRegexp;
import org.springframework.util.ClassUtils;

/**
 * These are reflection helpers that create entities by class name and assign fields or setters by
 * name. Most failures are swallowed or printed rather than thrown, so callers cannot tell a
 * skipped assignment from a successful one.
 */
public class EntityFactory extends Object {
    //---MÉTODOS PÚBLICOS------------------------------------------------
    /**
         * <p>Permite retornar un objeto creado a partir del nombre de la clase</p>
         * @param className Cadena de Texto con el nombre del Objeto
         * @return Objeto Retornado
         */
        public static Entity createEntityInstance(String className) {
        
            // Inicializa el objeto instanciado como null
            java.lang.Object instancia = null;
            
            // Class.forName plus newInstance needs a public no-argument constructor. A missing
            // class or one that cannot be instantiated gives null.
            try {
                
                // para la conversion de la cadena con el nombre del objeto a clase
                Class claseEntity = Class.forName(className);
                
                // Interfaces cannot be instantiated. Only the one mapped interface gets a concrete
                // class, and every other interface returns null.
                if (claseEntity != null && claseEntity.isInterface()) {
                    // Solo la interfaz Participante tiene una implementacion conocida
                    if (className.equals("org.valtaro.remesa.domain.Participante"))
                        claseEntity = Class.forName("org.valtaro.main.domain.Persona");
                    else
                        return null;
                    instancia = claseEntity.newInstance();
                }
                else {
                    // Obtiene una nueva instancia del objeto parseado
                    instancia = claseEntity.newInstance();
                }
            }
            catch (ClassNotFoundException ex) {}
            catch (InstantiationException ex) {}
            catch (IllegalAccessException ex) {}
            
            // className must name an Entity subclass. Any other class makes this cast throw
            // ClassCastException, which is not caught here.
            return (Entity)instancia;
            
        }
    
        /**
         * <p>Permite asignar un valor a un campo de un objeto java, a partir de su nombre </p>
         * @param entity Objeto al cual se le asigna el valor a un campo especifico
         * @param key Nombre del campo a ser asignado con el valor
         * @param value Valor de asignar al campo [key] del objeto entity
         */
        public static void setValueForKey(java.lang.Object entity, String key, java.lang.Object value) {
            
            try {
    
                // A null entity, key or value does nothing, so a null never clears a field.
                if (entity == null || key == null || value == null) return;
                
                // Modifica la primera letra del atributo de mayusculas a minusculas
                key = StringRegexp.firstCharacterToLowerCase(key);

                // Recupera la clase del objeto
                Class parentClass = entity.getClass();
                
                // Recupera el campo en el objeto actual o de la superclase
                Field field = getFieldInEntity(parentClass, key);
                
                // A name that matches no field in the class hierarchy is ignored without notice.
                if (field != null) {
                    
                    // Establece el Tipo de datos
                    Class fieldClass = field.getType();
                    String classCanonicalName = field.getType().getCanonicalName();
    
                    // Declara que el objeto es accesible
                    field.setAccessible(true);
    
                    // Se realiza una copia tipo pasa valor..
                    if (value.getClass().isPrimitive() && fieldClass.isPrimitive()) {
                        field.set(entity, value);
                    }
                    else if (value instanceof Entity &&  Class.forName("java.util.Collection").isAssignableFrom(fieldClass)){
    
                        java.util.Collection collection = (java.util.Collection)field.get(entity);
                        collection.add(value);
    
                    }
                    else if (!value.getClass().isPrimitive() && !fieldClass.isPrimitive() && fieldClass.isInstance(value)) {
                        field.set(entity, value);
                    }
                    else if (fieldClass.isPrimitive()) {
                        
                        // Conversion to long truncates: a BigDecimal of 12.9 gives 12. A value
                        // that is not a Number fails the cast, is printed, and leaves the field
                        // unchanged.
                        if (fieldClass == long.class) {
                            if(value instanceof BigDecimal) {
                                field.setLong(entity, ((BigDecimal)value).longValue());
                            } else {
                                field.setLong(entity, ((Number)value).longValue());
                            }
                        }
                        else if (fieldClass == int.class) {
                            // BigDecimal.intValue truncates and keeps only the low 32 bits, so
                            // 2147483648 becomes -2147483648.
                            if(value instanceof BigDecimal) {
                                field.setInt(entity, ((BigDecimal)value).intValue());
                            }
                            else if(value instanceof String) {
                                // A String is parsed. Text that does not parse sets 0, so "12"
                                // gives 12 and "12a" gives 0.
                                try {
                                    field.setInt(entity, Integer.parseInt((String)value));
                                } catch(NumberFormatException nfe) {field.setInt(entity, 0);}
                            } else {
                                field.setInt(entity, ((Number)value).intValue());
                            }
                        }
                        else if (fieldClass == boolean.class) {
                            if(value instanceof String) {
                                // Only the exact string "S" is true. "s", "Y" and "true" all give
                                // false.
                                if(((String)value).equals("S")) field.setBoolean(entity, true);
                                else field.setBoolean(entity, false);
                            }
                            else {
                                field.setBoolean(entity, (Boolean)value);
                            }
                        }
                        else if (fieldClass == double.class) {
                            // BigDecimal, Integer and String are converted, and an unparseable
                            // String gives 0.0. Any other type must be a Double or the cast fails,
                            // which is printed and leaves the field unchanged.
                            if(value instanceof BigDecimal) {
                                field.setDouble(entity, ((BigDecimal)value).doubleValue());
                            }
                            else if(value instanceof Integer) {
                                field.setDouble(entity, ((Integer)value).doubleValue());
                            } else if(value instanceof String) {
                                try {
                                    field.setDouble(entity, Double.parseDouble((String)value));
                                } catch(NumberFormatException nfe) {field.setDouble(entity, 0.0);}
                            } else {
                                field.setDouble(entity, (Double)value);
                            }
                        }
                        else if (fieldClass == float.class) {
                            // float has no String case. Types other than those listed must be a
                            // Float for the final cast to succeed.
                            if(value instanceof BigDecimal) {
                                field.setFloat(entity, ((BigDecimal)value).floatValue());
                            }
                            else if(value instanceof Integer) {
                                field.setFloat(entity, ((Integer)value).floatValue());
                            }
                            else if(value instanceof Double) {
                                field.setFloat(entity, ((Double)value).floatValue());
                            }
                            else if(value instanceof Long) {
                                field.setFloat(entity, ((Long)value).floatValue());
                            }
                            else {
                                field.setFloat(entity, (Float)value);
                            }
                            
                        }
                    }
                    else if (classCanonicalName.equals(new String("java.lang.String"))) {
                        
                        // For String fields, a BigDecimal is written without exponent, so 1E+3
                        // becomes "1000". A Timestamp goes through DateFormatter. Other value
                        // types leave the field unchanged.
                        if(value instanceof BigDecimal) {
                            field.set(entity, ((BigDecimal)value).toPlainString());
                        }
                        else if (value instanceof Timestamp) {
                            field.set(entity, DateFormatter.formatDateToString((Timestamp)value));
                        }
                        
                    }
    
                }
            }
            catch(IllegalAccessException e) {}
            catch(Exception ex) {
                // Nothing is rethrown, so the caller never sees a failed assignment.
                ex.printStackTrace();
            }
        }
    
        /**
         * <p>Permite asignar un valor a un campo de un objeto java, a partir de su nombre </p>
         * @param entity Objeto al cual se le asigna el valor a un campo especifico
         * @param key Nombre del campo a ser asignado con el valor
         * @param value Valor de asignar al campo [key] del objeto entity
         */
        public static void setValueForKey(java.lang.Object entity, java.lang.Object key, java.lang.Object value) {
            
            if (entity == null || key == null || value == null) return;
            
            // Obtiene la llave como un miembro de Java a partir del objeto
            String keyMember = (String)key;
        
            setValueForKey(entity, keyMember, value);
            
        }

    /**
     * <p>Permite obtener el valor de un campo de un objeto Java invocando al metodo get a partir del nombre del atributo</p>
     * @param entity Objeto del cual se extrae el valor del campo especifico
     * @param key Nombre del campo asociado al objeto
     * @return Objeto que contiene el valor del campo del objeto
     */
    public static java.lang.Object getValueForKey(java.lang.Object entity, java.lang.Object key) {
        
        // The key is appended to "get" as given, with no case change: "Nombre" finds getNombre.
        // Only public methods are found. A missing getter or one that throws returns null, which
        // looks the same as a null property.
        java.lang.Object value = null;

        // Obtiene La clase del objeto.
        Class entityClass = entity.getClass();

        // Tipos de los parametros para el getter
        Class[] parameterTypes = {};

        // Arreglo con los argumentos para el getter
        java.lang.Object[] arguments = {};

        try {

            // Obtiene el metodo con el nombre "get" seguido del nombre del atributo a obtener
            Method entryMethod = entityClass.getMethod("get"+key, parameterTypes);

            // Getter
            value = entryMethod.invoke(entity,arguments);

        }
        catch(NoSuchMethodException e) {

        }
        catch(IllegalAccessException e) {

        }
        catch(InvocationTargetException e) {

        }
        
        return value;
    }

    /**
     * <p>Permite asignar un valor a un campo de un objeto java, invocando al metodo set, a partir de su nombre </p>
     * @param entity Objeto al cual se le asigna el valor a un campo especifico
     * @param key Nombre del campo a ser asignado con el valor
     * @param value Valor de asignar al campo [key] del objeto entity
     */
    public static void setValueForKeyMethod(java.lang.Object entity, java.lang.Object key, java.lang.Object value) {
        
        // Obtiene La clase del objeto.
        Class entityClass = entity.getClass();
        
        // Arreglo que contiene la lista de los tipos de los parametros
        Class[] parameterTypes = null;
        
        // Without a value the setter's parameter type cannot be inferred, so a null is never set.
        if(value == null) {return;}
        
        // The default parameter type is the value's runtime class. The loop widens it to any
        // public one-argument setter of that name that accepts the value: a primitive, a
        // superclass or an interface. An Integer can therefore reach setEdad(int). If several
        // match, the last in getMethods order wins, and that order is unspecified.
        parameterTypes = new Class[1];
        // Asigna el tipo de parametro del metodo segun la clase del valor introducido
        parameterTypes[0] = value.getClass();
        // El setter puede recibir un primitivo, una superclase o una interfaz del valor
        Method[] methods = entityClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals("set" + StringRegexp.firstCharacterToUpperCase((String)key))
                    && methods[i].getParameterTypes().length == 1 && ClassUtils.isAssignableValue(methods[i].getParameterTypes()[0], value))
                parameterTypes[0] = methods[i].getParameterTypes()[0];
        }
    
        java.lang.Object[] arguments = {value};
        
        try {
        	
        	// Cambia la primera letra a mayusculas
            key = StringRegexp.firstCharacterToUpperCase((String)key);
            
            // Obtiene el metodo a invocar segun el nombre del atributo
            Method entryMethod = entityClass.getMethod("set"+key, parameterTypes);
            // A missing setter, or an exception thrown inside the setter, is swallowed.
            entryMethod.invoke(entity,arguments);
        }
        catch(NoSuchMethodException e) {}
        catch(IllegalAccessException e) {}
        catch(InvocationTargetException e) {}
    }

    /**
     * <p>Permite asignar un valor a un campo de un objeto java, a partir de su nombre </p>
     * @param entityParent Objeto al cual se le asigna el valor a un campo especifico
     * @param keyPath Nombre del campo a ser asignado con el valor
     * @param value Valor de asignar al campo [key] del objeto entity
     */
    public static void setValueForKeyField(Entity entityParent, String keyPath, java.lang.Object value) {
        
        // The path is dotted, e.g. "cuenta.titular.nombre". It walks cuenta, then titular,
        // creating each missing intermediate, then sets nombre on the last one. Stopping early
        // leaves any intermediates already created attached to their parents.
        Entity[] entitiesForPath = null;
        
        if (entityParent == null || keyPath == null || value == null) return;
        
        // Recupera la clase "objeto" padre.
        Class parentClass = entityParent.getClass();
        
        if(StringRegexp.containsExpression(keyPath, "\\." )){

            // Separa la cadena segun sus puntos
            String[] objectsPath = keyPath.split("\\.");
            
            //Define un array para almacenar las subentidades del path
            entitiesForPath = new Entity[objectsPath.length];
            
            Class parentTemporal = parentClass;
            Entity parentObject = entityParent;
            try {

                // Every segment but the last is an intermediate entity. The last is the leaf
                // passed to setValueForKey.
                for (int i = 0; i < objectsPath.length - 1 ; i++) {

                    // Intermediate names lose their leading capital before lookup. The whole
                    // superclass chain is searched.
                    Field field = getFieldInEntity(parentTemporal, StringRegexp.firstCharacterToLowerCase(objectsPath[i]));

                    if (field == null) return;
                    
                    // Indica que se puede acceder al campo
                    field.setAccessible(true);

                    // Obtiene el objeto relacionado al campo 
                    java.lang.Object entityChild = field.get(parentObject);

                    // Si no exise el objeto, lo crea
                    if (entityChild == null) {
                        // The missing child is created from the declared type and attached twice.
                        // field.set guarantees the assignment even where setValueForKey's type
                        // rules would skip it.
                        entityChild = createEntityInstance(field.getType().getCanonicalName());

                        // A cada uno de los padres les asigno un hijo
                        setValueForKey(parentObject, objectsPath[i], entityChild);
                        field.set(parentObject, entityChild);
                        
                    }
                    
                    // An intermediate that cannot be instantiated ends the walk silently, and the
                    // leaf is not set.
                    if (entityChild != null ) {
                        entitiesForPath[i] = (Entity)entityChild;
                        parentTemporal = entityChild.getClass();
                        parentObject = (Entity)entityChild;
                    }
                    else return;
                }
                
                try {
                    setValueForKey(parentObject, objectsPath[objectsPath.length -1 ], value);
                }
                catch(Exception no) {
                    return;
                }

            }catch(Exception ex){
               ex.printStackTrace();
            }
        }
        else {
            // A name without a dot is a plain field assignment on the parent.
            setValueForKey((java.lang.Object)entityParent, (java.lang.Object)keyPath, value);
        }
    }

    //---MÉTODOS PRIVADOS------------------------------------------------

    /**
     * <p>Permite obtener un campo declarado en una clase determinada</p>
     * @param classEntity Objeto <code>Class</code> en la que busca el campo.
     * @param fieldName Nombre del campo a obtener
     * @return Campo buscado
     */
    private static Field getFieldInEntity(Class classEntity, String fieldName) {
        
        // The search runs from the runtime class up to Object, including private fields, and the
        // most derived declaration wins. It returns null when no class declares the name.
        Field field = null;
        
        try {

            // Intenta obtener el campo de la clase actual
            field = classEntity.getDeclaredField(fieldName);
        }
        catch (NoSuchFieldException no) {

            // Intenta recuperar el campo de las clases "Padre"
            Class superClass = classEntity.getSuperclass();

            while (field == null && superClass != null) try {
                
                // Obtiene el campo de la superClase
                field = superClass.getDeclaredField(fieldName);
            }
            catch (NoSuchFieldException ns) { superClass = superClass.getSuperclass(); }
        }
        
        return field;
    }
    
}
