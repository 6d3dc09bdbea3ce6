/*
 * Builds member-detail URLs for three request kinds, chosen by the CompositeKey's second element,
 * and parses each response into one shared MemberProfile. A full profile fetch replaces the
 * profile with a new object and runs every section parser over the "data.data.people" object. The
 * objectives and key results fetches rerun only one parser against the existing profile, so they
 * rely on an earlier full fetch having set it. Callers read the result through getProfile after
 * handleResponse returns.
 */
package com.brilalor.android.app.memberprofile;

import android.text.TextUtils;

import app.callback.ResponseData;
import app.decor.SwipeObjectiveItem;
import app.list.ListItem;
import com.brilalor.android.app.objectives.GoalDetail;
import app.request.CompositeKey;
import app.service.BrilaLorRequest;
import app.util.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberProfileFetcher extends BrilaLorRequest {

	/**
	 * Null until a full fetch parses "people", and reset to null when a full fetch fails or lacks
	 * the inner data object.
	 */
	private MemberProfile profile;

	/**
	 * Reads "impact"; a missing "results_achieved.progress" becomes "%", since optString returns
	 * an empty string for an absent key.
	 */
	private void applyImpact(JSONObject data) {

		JSONObject impactJson = data.optJSONObject("impact");
		if (impactJson != null) {

			profile.setKeyResults(impactJson.optString("key_results"));
			profile.setAi(impactJson.optString("ai"));
			profile.setBadgesReceived(impactJson
					.optString("badges_received"));
			profile.setCommentAndBadgesGiven(impactJson
					.optString("comment_and_badges_given"));

			JSONObject resultData = impactJson
					.optJSONObject("results_achieved");
			if (resultData != null) {

				profile.setProgress(resultData.optString("progress")+"%");
				profile.setProgressColor(resultData
						.optString("color"));
			}
		}
	}

	/**
	 * Each JSON object becomes a GoalDetail; entries that are not objects are skipped, and an
	 * empty or missing array leaves the current list untouched.
	 */
	private void applyKeyResults(JSONObject data) {

		JSONArray keyResultsArray = data.optJSONArray("key_results");

		if (keyResultsArray != null && keyResultsArray.length() > 0) {

			List<ListItem> keyResultList = new ArrayList<>();
			for (int i = 0; i < keyResultsArray.length(); i++) {

				JSONObject keyResultJson = keyResultsArray.optJSONObject(i);
				if (keyResultJson != null) {
					GoalDetail goalDetail = new GoalDetail();

					// GoalDetail fields are reused for display: ownerName holds the achieved count
					// and goalName the target, so achieved 3 of target 5 gives "3" and "of 5";
					// missing numbers read as 0.
					String ownerName = String.valueOf(keyResultJson
							.optInt("achieved_target"));
					String goal_desc_progress = String.valueOf(keyResultJson
							.optInt("target"));

					goalDetail.setKey(keyResultJson.optString("id"));
					goalDetail.setTitle(keyResultJson
							.optString("name"));
					goalDetail.setOwnerName(ownerName);
					goalDetail.setGoalDescription(keyResultJson
							.optString("progress_color"));
					goalDetail.setGoalName("of " + goal_desc_progress);
					goalDetail.setPriority(ListItem.ItemType.MEMBER_KEY_RESULTS
							.ordinal());
					keyResultList.add(goalDetail);
				}
			}
			profile.setKeyResultList(keyResultList);
		}
	}

	/**
	 * Cover image and about-me text are each nested one level, inside an object under the same key
	 * name.
	 */
	private void applyInfo(JSONObject data) {

		JSONObject infoJson = data.optJSONObject("info");
		if (infoJson != null) {

			String firstName = infoJson.optString("first_name");
			String lastName = infoJson.optString("last_name");
			JSONObject coverImageJson = infoJson
					.optJSONObject("cover_image");
			if (coverImageJson != null) {
				String coverImage = coverImageJson.optString("cover_image");
				profile.setCoverImage(coverImage);
			}


			JSONObject aboutMeJson = infoJson
					.optJSONObject("about_me");
			if (aboutMeJson != null) {
				String aboutMe = aboutMeJson.optString("about_me");
				profile.setAboutMe(aboutMe);
			}

			profile.setUserId(infoJson.optString("user_id"));
			profile.setFirstName(firstName);
			profile.setFullName(firstName + " " + lastName);
			profile.setImageUrl(infoJson.optString("picture"));
			// Only the first manager in the array is used; further entries are ignored.
			JSONArray manager = infoJson.optJSONArray("manager");
			if (manager != null && manager.length() > 0) {
				JSONObject managerJson = manager.optJSONObject(0);
				String managerFirstName = managerJson
						.optString("first_name");
				String managerLastName = managerJson
						.optString("last_name");
				profile.setManagerName(managerFirstName + " "
						+ managerLastName);
				profile.setManagerId(managerJson
						.optString("user_id"));
			}
		}
	}

	/**
	 * Replaces the profile with a freshly parsed one. Any exception is printed, the profile is
	 * cleared and a JSONException is thrown, so that the listener gets onError.
	 */
	private void applyProfile(String response) throws JSONException {

		try {
			// An empty response leaves the current profile as it was.
			if (!TextUtils.isEmpty(response)) {
				JSONObject responseJson = new JSONObject(response);
				JSONObject data = responseJson.optJSONObject("data");
				if (data != null) {

					// Cleared as soon as the outer data object exists, so a response without inner
					// data or "people" leaves getProfile returning null.
					profile = null;

					JSONObject innerData = data.optJSONObject("data");
					if (innerData != null) {

						JSONObject people = innerData.optJSONObject("people");
						if (people != null) {
							// Every section parser writes into this new object, so it must exist
							// before any of them runs.
							profile = new MemberProfile();
							applyInfo(people);
							applyEngagement(people);
							applyMomentum(people);
							applyKeyResults(people);
							applyObjectives(people);
							applyImpact(people);
							applyVelocity(people);

						}
					} else {
						onFailure(data.optString("error"));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			profile = null;
			throw new JSONException(e.getMessage());
		}

	}

	/**
	 * Badge author text gets a leading dash, so a "by" value X is shown as "- X"; date and comment
	 * are set only when their objects exist.
	 */
	private void applyMomentum(JSONObject data) {

		JSONObject momentumJson = data.optJSONObject("momentum");
		if (momentumJson != null) {

			JSONArray badgesJson = momentumJson.optJSONArray("badges");
			if (badgesJson != null && badgesJson.length() > 0) {
				List<MemberProfileBadge> badgeList = new ArrayList<>();
				for (int i = 0; i < badgesJson.length(); i++) {
					JSONObject badgeJson = badgesJson.optJSONObject(i);
					if (badgeJson != null) {
						MemberProfileBadge badge = new MemberProfileBadge();
						String badgeName = badgeJson.optString("name");
						String img_uri = badgeJson.optString("img_uri");
						JSONObject date = badgeJson.optJSONObject("date");
						if (date != null) {
							String displayTime = date
									.optString("display_time");
							badge.setDate(displayTime);
						}
						JSONObject comment = badgeJson
								.optJSONObject("comment");
						if (comment != null) {
							String badgeComment = comment.optString("text");
							String badgeGivenBy = comment.optString("by");
							badge.setComment(badgeComment);
							badge.setFrom("- " + badgeGivenBy);
						}
						badge.setName(badgeName);
						badge.setImageUrl(img_uri);
						badgeList.add(badge);
					}
				}
				profile.setBadges(badgeList);
			}
			JSONArray workstreamsJson = momentumJson
					.optJSONArray("recent_ws");
			if (workstreamsJson != null && workstreamsJson.length() > 0) {
				List<WorkstreamSummary> workstreamList = new ArrayList<>();
				for (int i = 0; i < workstreamsJson.length(); i++) {
					JSONObject workstreamJson = workstreamsJson
							.optJSONObject(i);
					if (workstreamJson != null) {
						WorkstreamSummary workstream = new WorkstreamSummary();
						String workstreamId = workstreamJson
								.optString("ws_id");
						String workstreamName = workstreamJson
								.optString("ws_name");
						workstream.setWorkstreamId(workstreamId);
						workstream.setWorkstreamName(workstreamName);
						workstreamList.add(workstream);
					}
				}
				profile.setRecentWorkstreams(workstreamList);
			}
		}
	}

	/**
	 * Walks the same data.data.people path as applyProfile, then runs only the parser named by
	 * tab, matched case-insensitively. Only JSONException is caught, so a NumberFormatException
	 * from applyObjectives reaches the caller of handleResponse.
	 */
	private void applySection(String response, String tab) {

		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject responseJson = new JSONObject(response);
				JSONObject data = responseJson.optJSONObject("data");
				if (data != null) {
					data = data.optJSONObject("data");
					if (data != null) {
						data = data.optJSONObject("people");
						if (data != null) {
							if ("objectives".equalsIgnoreCase(tab)) {
								applyObjectives(data);
							} else if ("key_results".equalsIgnoreCase(tab)) {
								applyKeyResults(data);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * days_left goes through Integer.parseInt, so "12" gives 12, while a missing key yields "" and
	 * throws NumberFormatException.
	 */
	private void applyObjectives(JSONObject data) {

		JSONArray objectivesJson = data.optJSONArray("objectives");
		if (objectivesJson != null && objectivesJson.length() > 0) {

			List<ListItem> objectivesList = new ArrayList<>();
			for (int i = 0; i < objectivesJson.length(); i++) {

				JSONObject objectiveJson = objectivesJson.optJSONObject(i);
				if (objectiveJson != null) {
					SwipeObjectiveItem objective = new SwipeObjectiveItem();
					objective.setKey(objectiveJson.optString("id"));
					objective.setTitle(objectiveJson.optString("goal"));
					objective.setPercentage(objectiveJson.optString("progress"));
					objective.setColor(objectiveJson.optString("progress_color"));
					objective.setDaysLeft(Integer.parseInt(objectiveJson.optString("days_left")));
					objective.setPriority(ListItem.ItemType.MEMBER_OBJECTIVES
							.ordinal());
					objectivesList.add(objective);
				}
			}
			profile.setObjectives(objectivesList);
		}
	}

	private void applyEngagement(JSONObject data) {

		JSONObject engageMentJson = data.optJSONObject("engagement");
		if (engageMentJson != null) {

			// Stores null when "team" is missing, replacing any earlier team.
			JSONArray team = engageMentJson.optJSONArray("team");
			profile.setTeam(team);
		}
	}

	/**
	 * Reads velocity.execution.count; if any level is missing, both counts keep their earlier
	 * values.
	 */
	private void applyVelocity(JSONObject data) {

		JSONObject velocityJson = data.optJSONObject("velocity");
		if (velocityJson != null) {

			JSONObject body = velocityJson.optJSONObject("execution");
			if (body != null) {
				JSONObject timeBased = body.optJSONObject("count");
				if (timeBased != null) {
					// "1" holds the completed count, "0" the pending count
					String completed = timeBased.optString("1");
					String pending = timeBased.optString("0");
					profile.setCompletedCount(completed);
					profile.setPendingCount(pending);
				}
			}
		}

	}

	MemberProfile getProfile() {
		return profile;
	}

	@Override
	public Object getBody(CompositeKey request) {
		// None of the request kinds sends a body.
		return null;
	}

	@Override
	public int getMethod(CompositeKey request) {

		// Returns 0 for the three known request kinds and -1 for any other.
		if ("fetch_member_profile".equals(request.getSecond())
				|| "fetch_member_objectives".equals(request.getSecond())
				|| "fetch_member_key_results".equals(request.getSecond())) {
			return 0;
		}
		return -1;
	}

	@Override
	public String getUrl(CompositeKey request) {

		// Stays empty for a null request or an unknown kind, so no base URL is added.
		String url = "";

		if (request != null) {

			// key_profile_id comes from the inherited params map; if it is absent, String.format
			// writes "null" into the path.
			String keyProfileId = (String) params
					.get("key_profile_id");
			String tab = request.getSecond();
			switch (tab) {
			case "fetch_member_profile":
				url = "/wb/api/v2/user/memberDetails/%s";
				break;
			case "fetch_member_objectives":
				url = "/wb/api/v2/user/memberDetails/%s/objectives";
				break;
			case "fetch_member_key_results":
				url = "/wb/api/v2/user/memberDetails/%s/results";
				break;
			default:
				break;
			}
			// For example, kind fetch_member_objectives with id "42" gives the base URL followed
			// by "/wb/api/v2/user/memberDetails/42/objectives".
			if (!TextUtils.isEmpty(url)) {
				url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(),
						String.format(url, keyProfileId));
			}
		}

		return url;
	}

	@Override
	public void onFailure(String url) {

	}

	@Override
	public boolean handleResponse(ResponseData response) throws JSONException {

		// The base handling runs first; parse errors from applyProfile then propagate as
		// JSONException, while the method otherwise always returns true.
		super.handleResponse(response);

		// The payload must be the CompositeKey that started the call.
		CompositeKey request = (CompositeKey) response.getPayload();
		if ("fetch_member_profile".equals(request.getSecond())) {
			applyProfile(response.getData());
		} else if ("fetch_member_objectives".equals(request.getSecond())) {
			applySection(response.getData(), "objectives");
		} else if ("fetch_member_key_results".equals(request.getSecond())) {
			applySection(response.getData(), "key_results");
		}

		return true;
	}
}
