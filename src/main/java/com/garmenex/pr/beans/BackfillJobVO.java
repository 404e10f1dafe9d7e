/*
 * Holds one backfill job record that Gson turns to and from JSON and maps, with string constants
 * matching each serialized field name. Every ordinary constructor stamps _id from the nanosecond
 * clock, and generateLatestId restamps it. The iterator and list constructors instead build a
 * holder whose transient backFillVOs list collects records decoded by fromMap, read back through
 * iterator(). The static group helpers pack two comparison flags into a group number from 0 to 3
 * and unpack it again.
 */
package com.garmenex.pr.beans;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garmenex.pr.common.MapDeserializerDoubleAsIntFix;
import com.garmenex.pr.utils.BcTimestamp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BackfillJobVO {
	public static final String COL_START_TIME = "starttime";
	public static final String COL_END_TIME = "endtime";
	public static final String COL_CHANNEL_IDS = "chIds";

	public static final String COL_COMPLETION_TIME = "completionTime";
	public static final String COL_BACKFILL_GROUP = "backFillGroup";
	
	public static final String COL_CHANNEL_COUNT = "channelCount";
	public static final String COL_STATUS = "status";
	public static final String COL_ID = "_id";
	
	public static final String COL_DURATION  = "duration";
	public static final String COL_BYTES  = "bytes";

	public static final String COL_FEED_ID = "feedId";
	public static final String COL_PUBLISHER_ID = "publisherId";
	public static final String COL_PERSISTED_COUNT = "persistedCount";
	public static final String COL_ASSET_ID = "assetId";
	public static final String BACKFILL_TYPES = "backfillType";

	@SerializedName("_id")
	@Expose
	private long _id;

	public static enum BackfillType {
		ASSET,PUBLISHER
	}

	@SerializedName("chIds")
	@Expose
	private List<Long> chIds = null;

	@SerializedName("starttime")
	@Expose
	private long starttime;
	@SerializedName("endtime")
	@Expose
	private long endtime;

	@SerializedName("completionTime")
	@Expose
	private long completionTime = -1;
	
	@SerializedName("backFillGroup")
	@Expose
	private int backFillGroup;

	@SerializedName("status")
	@Expose
	private String status;

	@SerializedName("channelCount")
	@Expose
	private long channelCount;

	@SerializedName("bytes")
	@Expose
	private long bytes;

	@SerializedName("duration")
	@Expose
	private long duration;
	
	@SerializedName("feedId")
	@Expose
	private long feedId;

	@SerializedName("publisherId")
	@Expose
	private long publisherId;
	
	@SerializedName("persistedCount")
	@Expose
	private long persistedCount;
	
	@SerializedName("assetId")
	@Expose
	private String assetId;
	
	@SerializedName("backfillType")
	@Expose
	private String backfillType;

	/**
	 * Transient, so Gson neither writes nor reads it; only the iterator and list constructors fill
	 * it.
	 */
	private transient List<BackfillJobVO> backFillVOs = new ArrayList<>();

	public BackfillJobVO(List<Long> chIds, long starttime, long endtime, int backFillGroup, String status, long channelCount,BackfillType backfillType) {
		// _id is the current time in nanoseconds
		_id =  (new BcTimestamp()).getTimeNano();
		this.chIds = chIds;
		this.endtime = endtime;
		this.backFillGroup = backFillGroup;
		this.starttime = starttime;
		this.status = status;
		this.channelCount = channelCount;
		// The enum is stored by its name, so ASSET becomes the string ASSET; a null backfillType
		// throws here.
		this.backfillType = backfillType.toString();
	}

	/**
	 * Copies only the job definition fields and gives the copy its own fresh _id. completionTime,
	 * bytes, duration, feedId, publisherId, persistedCount and assetId keep their defaults, and
	 * chIds is the same list object as in b.
	 */
	public BackfillJobVO(BackfillJobVO b) {
		_id = (new BcTimestamp()).getTimeNano();
		this.chIds = b.chIds;
		this.endtime = b.endtime;
		this.backFillGroup = b.backFillGroup;
		this.starttime = b.starttime;
		this.status = b.status;
		this.channelCount = b.channelCount;
		this.backfillType = b.backfillType;
	}

	public BackfillJobVO() {
		_id = new BcTimestamp().getTimeNano();
	}
	
	public void generateLatestId() {
		_id = new BcTimestamp().getTimeNano();
	}

	public Iterator<BackfillJobVO> iterator() {
		return backFillVOs.iterator();
	}

	/**
	 * Builds a holder rather than a job: _id stays 0, and each map from the iterator is decoded by
	 * fromMap into backFillVOs in iteration order.
	 */
	public BackfillJobVO(Iterator<Map<String, Object>> itr) {
		itr.forEachRemaining(i -> backFillVOs.add(fromMap(i)));
	}
	
	/**
	 * Same as the iterator constructor but for a list; an empty list gives a holder with no
	 * records.
	 */
	public BackfillJobVO(List<Map<String, Object>> obj) {
		obj.forEach(o -> backFillVOs.add(fromMap(o)));
	}
	
	public long get_id() {
		return _id;
	}

	public List<Long> getChIds() {
		return chIds;
	}

	public void setChIds(List<Long> chIds) {
		this.chIds = chIds;
	}
	
	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
	
	public long getCompletionTime() {
		return completionTime;
	}

	public void setCompletionTime(long completionTime) {
		this.completionTime = completionTime;
	}

	public int getBackFillGroup() {
		return backFillGroup;
	}

	public void setBackFillGroup(int backFillGroup) {
		this.backFillGroup = backFillGroup;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getBytes() {
		return bytes;
	}

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getChannelCount() {
		return channelCount;
	}

	public long getFeedId() {
		return feedId;
	}
	
	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

	public long getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(long publisherId) {
		this.publisherId = publisherId;
	}

	public long getPersistedCount() {
		return persistedCount;
	}
	
	public void setPersistedCount(long persistedCount) {
		this.persistedCount = persistedCount;
	}

	public void setChannelCount(long channelCount) {
		this.channelCount = channelCount;
	}

	public long getId() {
		return _id;
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}
	
	public String getBackfillType() {
		return backfillType;
	}
	
	public void setBackfillType(String backfillType) {
		this.backfillType = backfillType;
	}



	public Map<String, Object> toMap() {
		return toMap(this);
	}

	/**
	 * Round-trips through JSON. Plain Gson writes every non-static, non-transient field, then the
	 * Gson from MapDeserializerDoubleAsIntFix parses the text into a map in place of a plain Gson,
	 * which would read every number as Double.
	 */
	public static Map<String, Object> toMap(BackfillJobVO bfVO) {
		String jsonString = new Gson().toJson(bfVO);
		return MapDeserializerDoubleAsIntFix.newGson().fromJson(jsonString, (Type) new TypeToken<Map<String, Object>>() {
		}.getType());
	}

	public String toJsonString() {
		return toJsonString(this);
	}

	public static String toJsonString(BackfillJobVO bfVO) {
		return (new Gson().toJson(bfVO));
	}

	public static BackfillJobVO getFromJson(String jsonString) {
		// Gson creates the object through the public no-arg constructor, so a fresh _id is
		// assigned and then replaced by the JSON's _id when present; absent fields keep their
		// defaults.
		BackfillJobVO bf = new Gson().fromJson(jsonString, BackfillJobVO.class);
		return bf;
	}

	public static BackfillJobVO fromMap(Map<String, Object> m) {
		// Converts the map to JSON text first, so field names and types are resolved by the same
		// Gson rules as getFromJson.
		return getFromJson(new Gson().toJson(m));
	}

	@Override
	public String toString() {
		return "BackfillJobVO [_id=" + _id + ", chIds=" + chIds + ", starttime=" + starttime + ", endtime=" + endtime
				+ ", completionTime=" + completionTime + ", backFillGroup=" + backFillGroup + ", status=" + status
				+ ", channelCount=" + channelCount + ", bytes=" + bytes + ", duration=" + duration + ", feedId=" + feedId
				+ ", publisherId=" + publisherId + ", persistedCount=" + persistedCount + ", assetId=" + assetId + ", backfillType="+backfillType+"]";
	}
	
	
	/**
	 * Example: (true, false) gives 1, and for group 1 isGreaterThanEqualByGroup returns true and
	 * isLessThanEqualByGroup returns false, restoring both flags.
	 */
	public static int getBackFilllGroup(boolean isGreaterThanEquals, boolean isLessThanEquals) {

		// both equals
		if (isGreaterThanEquals && isLessThanEquals) {
			return 0;
			// only isLessThanEquals = false
		} else if (isGreaterThanEquals && !isLessThanEquals) {
			return 1;
			// only isLessThanEquals = true
		} else if (!isGreaterThanEquals && isLessThanEquals) {
			return 2;
		}

		// both not equals
		return 3;
	}
	
	public static boolean isLessThanEqualByGroup(int grp) {
		switch (grp) {
		case 0:
			// A true, B True
			return true;
		case 1:
			// A True , B false
			return false;
		case 2:
			// A false, B True
			return true;
		case 3:
			// A false , B false
			return false;

		// An out-of-range group such as 7 therefore decodes like group 0.
		default:
			// any other group: true
			return true;
		}
	}

	public static boolean isGreaterThanEqualByGroup(int grp) {
		switch (grp) {
		case 0:
			// A true, B True
			return true;
		case 1:
			// A True , B false
			return true;
		case 2:
			// A false, B True
			return false;
		case 3:
			// A false , B false
			return false;

		default:
			// any other group: true
			return true;
		}
	}

}
