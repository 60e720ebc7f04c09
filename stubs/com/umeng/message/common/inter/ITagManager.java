// Stand-in for Umeng push's ITagManager: holds the Result a tag operation answers with.
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
        /** "ok" or "fail" */
        public String status;
        /** how many more tags may be added */
        public int remain;
        /** tags that were refused, comma separated; "" when none */
        public String errors;

        public Result(String status, int remain, String errors) {
            this.status = status;
            this.remain = remain;
            this.errors = errors;
        }
    }
}
