/*
 * Builds a GET to /service/search/{directoryId}/ whose query string is assembled from setter state
 * when getUrl runs. Keywords, segments, result limit, profile and location are each added only
 * when set, except profile, which is always sent. Set the fields first, then call getUrl. Segments
 * only accumulate, through addSegment.
 */
package com.hp.eprint.ppl.client.operations.directory;

import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.NameValuePair;
import com.solmetro.gd.apache.http.message.BasicNameValuePair;
import com.hp.eprint.ppl.client.data.directory.Directory;
import com.hp.eprint.ppl.client.operations.OperationBase;
import com.hp.eprint.ppl.client.operations.OperationMethod;
import com.hp.eprint.ppl.client.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class DirectorySearchOperation extends OperationBase<DirectorySearchEnvelope> {

	/**
	 * Segment names, already trimmed, that are joined with commas into the "segments" parameter.
	 */
	private ArrayList<String> segmentsList = new ArrayList<String>();
	
	/**
	 * Zero or a negative value leaves the "maxresults" parameter out.
	 */
	private int maxresults = 0;
	
	/**
	 * Sent on every request as its lowercased name. It must be non-null when getUrl runs.
	 */
	private SearchProfile profile = SearchProfile.FULL;
	
	private String latitude;
	private String longitude;
	private String accuracy;
	
	private String searchQuery;
	
	public DirectorySearchOperation() { 
		super(); 
	}
	
	@Override
	public OperationMethod getMethod() {
		return OperationMethod.GET;
	}

	/**
	 * Example: query "laser color", segments "a" and "b", maxresults 10, and profile FULL give
	 * keywords=laser,color, segments=a,b, maxresults=10 and profile=full. These are then encoded
	 * by HttpUtil.
	 */
	@Override
	public String getUrl() {

		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		StringBuffer sbKeywords = new StringBuffer();
		
		ArrayList<String> keywordList = new ArrayList<String>();
		
		// The query is split on single spaces, so "a  b" gives "a,,b" and a leading space gives an
		// empty first keyword.
		if(searchQuery != null){
			for (String keyword : searchQuery.split(" ")) {
				keywordList.add(keyword);
			}
		}
		// The keywords parameter is added only when at least one token exists, which is always the
		// case for a non-null query.
		if(0 < keywordList.size()){
			String firstKeyword = keywordList.get(0);
			sbKeywords.append(firstKeyword);
			for (int i = 1; i < keywordList.size(); i++) {
				sbKeywords.append(',');
				String nextKeyword = keywordList.get(i);
				sbKeywords.append(nextKeyword);
				
			}
			queryParams.add(new BasicNameValuePair("keywords", sbKeywords.toString()));
		}
		
		
		StringBuffer sbSegments = new StringBuffer();
		if(0 < segmentsList.size()){
			String firstId = segmentsList.get(0);
			sbSegments.append(firstId);
			for (int i = 1; i < segmentsList.size(); i++) {
				sbSegments.append(',');
				String cssId = segmentsList.get(i);
				sbSegments.append(cssId);
				
			}
			queryParams.add(new BasicNameValuePair("segments", sbSegments.toString()));
		}
		
		// Only positive limits are sent.
		if(0 < maxresults){
			queryParams.add(new BasicNameValuePair("maxresults", String.valueOf(maxresults)));
		}
		
		// For example, INTERMEDIARY becomes "intermediary".
		queryParams.add(new BasicNameValuePair("profile", String.valueOf(profile.name().toLowerCase())));
		
		if (null != latitude) {
			queryParams.add(new BasicNameValuePair("latitude", latitude));
		}
		if (null != longitude) {
			queryParams.add(new BasicNameValuePair("longitude", longitude));
		}
		if (null != accuracy) {
			queryParams.add(new BasicNameValuePair("accuracy", accuracy));
		}

		// When no directory has been set, "0" is used as the directory id.
		return "/service/search/" + (directory != null ? directory.getId():"0") + "/?" + HttpUtil.encodeParameters(queryParams);
	}

	/**
	 * Trims surrounding whitespace before storing the name. A null name throws.
	 */
	public void addSegment(String segmentName){
		segmentsList.add(segmentName.trim());
	}
	
	public int getMaxresults() {
		return maxresults;
	}
	public void setMaxresults(int maxresults) {
		this.maxresults = maxresults;
	}
	
	public void setDirectory(Directory directory){
		this.directory = directory;
	}
	public SearchProfile getProfile() {
		return profile;
	}
	public void setProfile(SearchProfile profile) {
		this.profile = profile;
	}
	
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}
	
	public void setSearchQuery(String searchQuery) {
		this.searchQuery = searchQuery;
	}
	public String getSearchQuery() {
		return searchQuery;
	}
	@Override
	public HttpEntity getRequestEntity() {
		return null;
	}
	
}
