/*
 * Converts a schedule item to a flat record of its scalar fields and back. CrossRef pairs that
 * record with the item's movie, ad and marquee lists and stamps each list entry with the item's
 * id. toItem then reassembles a ScheduleResult.Item from these parts.
 */
package com.britenia.videoview.entity.schedule;

import java.util.List;

public class ItemEntity {

    public int id;

    public String name;
    public int useType;
    public String startDate;
    public String endDate;

    public ItemEntity() {
    }

    public ItemEntity(IScheduleResult.IItem item) {
        id = item.getId();
        name = item.getName();
        useType = item.getUseType();
        startDate = item.getStartDate();
        endDate = item.getEndDate();
    }

    public static class CrossRef {

        public ItemEntity entity;

        public List<MovieItem> moves;

        public List<AdItem> advertises;

        public List<MarqueeItem> marquees;

        public CrossRef() {
        }

        public CrossRef(IScheduleResult.IItem item) {
            entity = new ItemEntity(item);

            // The item's download must be a ScheduleResult.Download, or this cast throws
            // ClassCastException.
            ScheduleResult.Download download = (ScheduleResult.Download) item.getDownload();
            // The lists are taken by reference, so the itemId stamps below also change the entries
            // inside the source item.
            moves = download.getMovies();
            advertises = download.getAdvertises();
            marquees = download.getMarquees();

            for (MovieItem it : moves) {
                it.itemId = item.getId();
            }

            for (AdItem it: advertises) {
                it.itemId = item.getId();
            }

            for (MarqueeItem it: marquees) {
                it.itemId = item.getId();
            }
        }

        public ScheduleResult.Item toItem() {
            ScheduleResult.Item output = new ScheduleResult.Item();
            output.autoId = entity.id;
            output.name1 = entity.name;
            output.downUseType1 = entity.useType;
            output.sdate1 = entity.startDate;
            output.edate1 = entity.endDate;

            // Removal lists are not kept, so the rebuilt item always has empty removals.
            output.remove = new ScheduleResult.Remove();

            ScheduleResult.Download download = new ScheduleResult.Download();
            // The same list objects go into the new Download, not copies.
            download.moves = moves;
            download.advertises = advertises;
            download.marquees = marquees;
            output.download = download;

            return output;
        }

    }

}
