/*
 * Abstract factory: findFactory tests a path, and create builds an Entity, optionally with time
 * bounds.
 */
package Player.Models;

abstract public class EntityFactory {


    abstract public boolean findFactory(String path);


    abstract public Entity create(String path);


    abstract public Entity create(String path, final long startMicroseconds, final long endMicroseconds);
}
