/*
 * Contract for factories, each reporting the class it produces through getType.
 */
package app.factory;

/**
 * A module factory; ModuleRegistry keys it by the type it makes.
 */
public interface ModuleFactory {
    Class<?> getType();
}
