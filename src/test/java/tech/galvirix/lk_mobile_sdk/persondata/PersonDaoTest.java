/*
 * Round-trips a profile through PersonDao under Robolectric. One insert seeds both the old and the
 * new copy. A field edit then changes only the new copy, a performance update changes only the old
 * one, and clearTables empties the old copy.
 */
package tech.galvirix.lk_mobile_sdk.persondata;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonDaoTest {

    @Test
    public void storesAndReadsPerson() {
        // Clearing the static PersonDatabase singleton makes the DAO below open a database for
        // this test's application, not one cached by an earlier test.
        ReflectionHelpers.setStaticField(PersonDatabase.class, "instance", null);
        PersonDao dao = new PersonDao(RuntimeEnvironment.getApplication());
        UserInfo2 p = new UserInfo2();
        p.phoneNumber = "13912345678";
        p.nickname = "阿明";
        p.sex = "m";
        p.address = "杭州";
        dao.insertPerson(p, "40");

        // The nickname edit goes to the new copy only, so the old copy still reads back the
        // inserted nickname while the new one reads the edit.
        dao.updateNewField(PersonDbContract.COL_NICKNAME, "小明");
        dao.updateOldPerformance("60");
        UserInfo2 old = dao.getOldPerson();
        assertEquals("阿明", old.nickname);
        assertEquals("杭州", old.address);
        assertEquals("小明", dao.getNewPerson().nickname);
        assertEquals("13912345678", dao.getNewPerson().phoneNumber);
        assertEquals("60", dao.getOldPerformance());

        // After clearTables(2) the old copy is still returned as an object, but its fields read
        // back null.
        dao.clearTables(2);
        assertNull(dao.getOldPerson().phoneNumber);
    }
}
