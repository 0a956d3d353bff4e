/*
 * Gson shape of one page of category posts: the server's page count and that page's posts, each
 * with attachments.
 */
package me.zalvivan.dan.api;

import java.util.List;

public class RetroNews {
    public int pages;
    public List<News> posts;

    public class News {
        public String date;
        public String url;
        public int id;
        public String title_plain;
        public String content;
        public List<Attachments> attachments;

        // Returns the first attachment's URL, or an empty string when there is none.
        public String getFirstAttachmentUrl() {

            String url = "";

            // A null list, an empty list or any other exception is swallowed here, so callers
            // never see a failure.
            try {

                url = attachments.get(0).url;

            }catch (Exception e) {

            }

            return url;

        }

        public class Attachments{
            public String url;
        }
    }

}
