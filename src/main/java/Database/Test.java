/*
 * Sample holder for DatabaseInfo.parse: it yields database Test, version 1, and one table Music;
 * the unannotated properties map is skipped.
 */
package Database;

import Database.Annotation.DatabaseName;
import Database.Annotation.DatabaseVersion;
import Database.Annotation.Table;

import java.util.HashMap;
import java.util.List;

@DatabaseName("Test")
@DatabaseVersion(1)
public class Test {

    public static final Class<?> CLASS = Test.class;

    @Table("Music")
    public List<Music> music;

    public HashMap<String, List<String>> properties;

}
