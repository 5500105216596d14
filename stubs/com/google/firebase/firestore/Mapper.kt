/*
 * Stand-in for Cloud Firestore's class mapper (see FirebaseFirestore.kt): fills entities from
 * stored fields and turns entities back into fields, by the names in PropertyName on a property's
 * getter or setter, or the properties' own names.
 */
package com.google.firebase.firestore

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

internal object Mapper {

    private class Property(val field: Field, val getter: Method?, val setter: Method?) {
        val name = listOfNotNull(getter, setter).firstNotNullOfOrNull { it.getAnnotation(PropertyName::class.java) }?.value
            ?: field.name
    }

    private fun properties(type: Class<*>): List<Property> =
        generateSequence(type) { it.superclass }.takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
            .map { field ->
                val name = field.name.replaceFirstChar(Char::uppercaseChar)
                val bare = if (field.name.matches(Regex("is[A-Z].*"))) field.name.substring(2) else null
                fun method(vararg names: String?, parameters: Int) =
                    type.methods.firstOrNull { it.name in names && it.parameterCount == parameters }
                Property(field, method("get$name", bare?.let { field.name }, parameters = 0),
                    method("set$name", bare?.let { "set$it" }, parameters = 1))
            }.toList()

    fun <T> toObject(data: Map<String, Any?>, type: Class<T>): T {
        val entity = type.getDeclaredConstructor().newInstance()
        for (property in properties(type)) {
            if (!data.containsKey(property.name)) continue
            val setter = property.setter
            if (setter != null) {
                setter.invoke(entity, convert(data[property.name], setter.genericParameterTypes[0]))
            } else {
                // A property with no setter is written straight into its field here, private or
                // not; Firestore's mapper only fills setters and public fields and skips the rest.
                property.field.isAccessible = true
                property.field.set(entity, convert(data[property.name], property.field.genericType))
            }
        }
        return entity
    }

    /** A Map, a list or an entity as stored values: entities become maps of their properties. */
    fun plain(value: Any?): Any? = when (value) {
        // Firestore keeps whole numbers as 64-bit integers and the others as doubles.
        is Byte, is Short, is Int -> (value as Number).toLong()
        is Float -> value.toDouble()
        null, is String, is Number, is Boolean, is java.util.Date -> value
        is Enum<*> -> value.name
        is Map<*, *> -> value.entries.associate { it.key.toString() to plain(it.value) }
        is Iterable<*> -> value.map(::plain)
        else -> properties(value.javaClass)
            .mapNotNull { property -> property.getter?.let { property.name to plain(it.invoke(value)) } }
            .toMap()
    }

    private fun convert(value: Any?, type: Type): Any? {
        val raw = rawClass(type)
        // An enum property gets the stored string unconverted here, so its setter throws;
        // Firestore's mapper turns the name back into the constant.
        return when {
            value == null -> null
            // Values outside the Int range are narrowed here without error; Firestore's mapper
            // throws for a number outside the 32-bit range.
            raw == Int::class.javaPrimitiveType || raw == Int::class.javaObjectType -> (value as Number).toInt()
            raw == Long::class.javaPrimitiveType || raw == Long::class.javaObjectType -> (value as Number).toLong()
            raw == Float::class.javaPrimitiveType || raw == Float::class.javaObjectType -> (value as Number).toFloat()
            raw == Double::class.javaPrimitiveType || raw == Double::class.javaObjectType -> (value as Number).toDouble()
            List::class.java.isAssignableFrom(raw) ->
                (value as List<*>).mapTo(ArrayList()) { convert(it, typeArgument(type, 0)) }
            Map::class.java.isAssignableFrom(raw) ->
                (value as Map<*, *>).entries.associateTo(HashMap()) { it.key to convert(it.value, typeArgument(type, 1)) }
            value is Map<*, *> && raw != Any::class.java -> {
                @Suppress("UNCHECKED_CAST")
                toObject(value as Map<String, Any?>, raw)
            }
            else -> value
        }
    }

    private fun rawClass(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> rawClass(type.rawType)
        is WildcardType -> rawClass(type.upperBounds[0])
        else -> Any::class.java
    }

    private fun typeArgument(type: Type, index: Int): Type =
        (type as? ParameterizedType)?.actualTypeArguments?.getOrNull(index) ?: Any::class.java
}
