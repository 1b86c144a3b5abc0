/*
 * Stores a schedule item with one movie, one ad and one marquee through ScheduleDao, then checks
 * it survives a database reopen and that removeOld prunes older items with their child rows. item
 * derives child ids by adding 10, 20 and 30 to the item id, so items 1 and 2 never share a child
 * id. count reads a table's row count with raw SQL, apart from the DAO.
 */
package com.britenia.videoview.db;

import static com.britenia.videoview.TestSupport.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.britenia.videoview.TestSupport;
import com.britenia.videoview.db.dao.ScheduleDao;
import com.britenia.videoview.entity.schedule.AdItem;
import com.britenia.videoview.entity.schedule.IScheduleResult;
import com.britenia.videoview.entity.schedule.IScheduleResult.IDownload.Position;
import com.britenia.videoview.entity.schedule.MarqueeItem;
import com.britenia.videoview.entity.schedule.MovieItem;
import com.britenia.videoview.entity.schedule.ScheduleResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDaoTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * For id 7: movie 17, ad 27 and marquee 37.
     */
    public static ScheduleResult.Item item(int id) {
        ScheduleResult.Item item = new ScheduleResult.Item();
        item.autoId = id;
        item.name1 = "Season " + id;
        item.downUseType1 = 1;
        MovieItem movie = new MovieItem();
        movie.autoId = 10 + id;
        movie.name1 = "intro.mp4";
        movie.fileName1 = "movie_intro";
        movie.sort1 = 3;
        AdItem ad = new AdItem();
        ad.autoId = 20 + id;
        ad.name1 = "sale.png";
        ad.fileName1 = "ad_sale";
        ad.position = Position.Right;
        MarqueeItem marquee = new MarqueeItem();
        marquee.autoId = 30 + id;
        // isNews is an int flag; 1 marks this marquee as news with the two contents below.
        marquee.isNews = 1;
        marquee.content2 = Arrays.asList("one", "two");
        marquee.position = Position.Bottom;
        item.download.moves.add(movie);
        item.download.advertises.add(ad);
        item.download.marquees.add(marquee);
        return item;
    }

    private static int count(String table) {
        // The table name is joined into the SQL as given.
        try (Cursor c = BaseDatabase.getInstance().query("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void storedItemIsReadBackAfterARestart() throws Exception {
        // An empty database gives null, not an empty item.
        assertNull(background(() -> BaseDatabase.getInstance().getScheduleDao().getItem()));
        ScheduleResult.Item item = item(7);
        background(() -> BaseDatabase.getInstance().getScheduleDao().insert(item));

        // Closes the database and clears its singleton, so getInstance below reopens it from
        // storage.
        TestSupport.resetSingletons();

        IScheduleResult.IItem stored = background(() -> BaseDatabase.getInstance().getScheduleDao().getItem());
        // equals compares the item itself; the lines after check the children read back from their
        // own tables.
        assertEquals(item, stored);
        IScheduleResult.IDownload download = stored.getDownload();
        assertEquals(Position.Right, download.getAdvertises().get(0).getPosition());
        assertEquals(Position.Bottom, download.getMarquees().get(0).getPosition());
        assertEquals(Arrays.asList("one", "two"), download.getMarquees().get(0).getNewsContents());
    }

    @Test
    public void removeOldKeepsTheNewestItemAndItsChildren() throws Exception {
        ScheduleDao dao = BaseDatabase.getInstance().getScheduleDao();
        background(() -> dao.insert(item(1)));
        background(() -> dao.insert(item(2)));
        // Each of the two items brought one movie row.
        assertEquals(2, count("MovieItem"));

        background(() -> {
            dao.removeOld();
            return null;
        });

        assertEquals(1, (int) background(() -> dao.selectAll().size()));
        // The newest is item 2, and getItem returns it.
        assertEquals(2, background(dao::getItem).getId());
        assertEquals(1, count("MovieItem"));
        assertEquals(1, count("AdItem"));
        // Each child table is down to item 2's single row.
        assertEquals(1, count("MarqueeItem"));
    }
}
