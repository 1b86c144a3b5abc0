/*
 * Checks FileDao's insert, lookup by name and type and delete, and FileManager's reuse of a
 * recorded file, with every database call run through background because Room refuses the main
 * thread. The video record points at a real empty file, while the image record has no file behind
 * it.
 */
package com.britenia.videoview.db;

import static com.britenia.videoview.TestSupport.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.britenia.videoview.Constant;
import com.britenia.videoview.TestSupport;
import com.britenia.videoview.db.dao.FileDao;
import com.britenia.videoview.entity.FileItem;
import com.britenia.videoview.entity.schedule.MovieItem;
import com.britenia.videoview.manager.FileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDaoTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void recordsAreFoundByNameAndTypeAndDeletedById() throws Exception {
        FileDao dao = BaseDatabase.getInstance().getFileDao();
        String video = Constant.getVideoFolder() + "movie_intro.mp4";
        // The file must exist on disk for the reuse check below.
        assertEquals(true, new File(video).createNewFile());
        background(() -> {
            dao.insert(new FileItem("movie_intro", video, Constant.FileType.Video));
            dao.insert(new FileItem("ad_sale", Constant.getImageFolder() + "ad_sale.png", Constant.FileType.Image));
            return null;
        });

        FileItem stored = background(() -> dao.getFile("movie_intro"));
        // A nonzero id shows the database assigned one on insert.
        assertNotEquals(0, stored.getId());
        assertEquals(Constant.FileType.Video, stored.getType());
        // A name made of quotes and OR finds nothing, so the lookup treats it as a literal value.
        assertNull(background(() -> dao.getFile("x' OR '1'='1")));
        List<FileItem> images = background(() -> dao.selectType(Constant.FileType.Image));
        assertEquals("ad_sale", images.get(0).getFileName());
        assertEquals(1, images.size());

        // A movie on disk with its record is not downloaded again.
        MovieItem movie = new MovieItem();
        movie.fileName1 = "movie_intro";
        // The stored path comes back, so no download is needed.
        assertEquals(video, background(() -> FileManager.getInstance().getExistsVideos(movie)));

        background(() -> {
            // Deletes only the image records; the video one remains, giving a count of 1.
            dao.delete(images);
            return null;
        });
        assertEquals(1, (int) background(() -> dao.selectAll().size()));
    }
}
