/*
 * Runs on a timer and, on each pass, loads backfill rows from BackFillMapDAO and starts jobs until
 * the static currentActiveJob reaches the configured limit. For each row, it rewrites the
 * "yhconfig" map of every operator entry that passes BCOperators.canNameContains, in place inside
 * the row's job config. It then asks YhWSocketStreamSourceP for the rig's active asset and starts
 * the row only when that asset's wellID matches. A started row gets its own thread, which marks
 * the row's status, notifies the REST service and then starts the MainOperator.
 */
package com.garmenex.main;

import com.garmenex.DBManager.BackFillMapDAO;
import com.garmenex.DBManager.BackFillMapVO;
import com.garmenex.bc.rest.RestClient;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.common.BCOperators;
import com.garmenex.pr.operator.MainOperator;
import com.garmenex.pr.processor.oes.YhWSocketStreamSourceP;
import com.garmenex.pr.utils.AppProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class BackfillProcess extends TimerTask
{

	/**
	 * Each instance reads this limit once, defaulting to 1; a non-numeric property makes
	 * Long.valueOf throw when the instance is created.
	 */
	long activeBackfillCount = Long
			.valueOf(AppProperties.getInstance().getConfig()
					.getProperty("iot.application.bluecardinal.activebackfill.count", "1"));
	/**
	 * Static, so the count is shared by every instance. It is decremented only when a start fails.
	 */
	public static long currentActiveJob = 0;
	private static final Logger _log = Logger.getLogger(BackfillProcess.class);

	@Override
	public void run()
	{
		try
		{
			BackFillMapDAO backFillMapDAO = new BackFillMapDAO();
			List<BackFillMapVO> backFillMapVOList = backFillMapDAO.getBackfillList();

			// Skips the whole scan when the limit is already reached.
			if (activeBackfillCount > currentActiveJob)
			{

				for (BackFillMapVO backFillMapVO : backFillMapVOList)
				{
					boolean isActiveAsset = false;

					// Checked again per row because a start below raises currentActiveJob; with a
					// limit of 2 and a count of 1, the first started row brings it to 2 and the
					// next row breaks out of the loop.
					if (activeBackfillCount > currentActiveJob)
					{
						if (backFillMapVO.getJobConfig() != null)
						{

							// The unchecked cast fails with ClassCastException for other shapes,
							// which the outer catch turns into an aborted pass for all remaining
							// rows.
							Map<String, Object> dataJobMap = (Map<String, Object>) backFillMapVO.getJobConfig();

							// Left empty when no operator entry matches, so the "yhPort" check
							// below fails and the row is not started.
							Map<String, Object> yhconfig = new HashMap<String, Object>();

							for (Map.Entry<String, Object> dataJobMapEntry : dataJobMap.entrySet())
							{
								String operatorName = dataJobMapEntry.getKey();
								Map<String, Object> backProcessConfig = (Map<String, Object>) dataJobMapEntry.getValue();
								if (BCOperators.canNameContains(operatorName) && backProcessConfig.containsKey("yhconfig")
										&& backProcessConfig.get("yhconfig") != null)
								{

									// This is the same map object stored in dataJobMap, so every
									// change below is seen by initExtended; if several entries
									// match, the last one processed is the one checked below.
									yhconfig = (Map<String, Object>) backProcessConfig.get("yhconfig");
									yhconfig.put("subscriptionType", "1");
									yhconfig.put("reconnectInterval", "3000");
									if (yhconfig.containsKey("timeslots"))
									{
										yhconfig.remove("timeslots");
									}

									if (yhconfig.containsKey("isBackFillConfig"))
									{
										yhconfig.remove("isBackFillConfig");
									}

									if (yhconfig.containsKey("BackfillProperties"))
									{
										@SuppressWarnings("unchecked")
										Map<String, Object> backfillProp = (Map<String, Object>) yhconfig
												.get("BackfillProperties");

										if (backfillProp.containsKey("DESIREDFREQHZ"))
										{
											yhconfig.put("desiredfrequency", backfillProp.get("DESIREDFREQHZ"));
										}
										if (backfillProp.containsKey("speedupFactor"))
										{
											yhconfig.put("speedupfactor", backfillProp.get("speedupFactor"));
										}
										yhconfig.remove("BackfillProperties");
									}

									yhconfig.put("backprocess", true);
									yhconfig.put("metaData", backFillMapVO.getMetaData());

									long starttime = backFillMapVO.getStarttime();
									long endtime = backFillMapVO.getEndtime();

									// A timeslot is added only when both times are positive;
									// otherwise the config has no "timeslots" at all, since any
									// old value was removed above.
									if (starttime > 0 && endtime > 0)
									{
										Map<String, Object> timeslotInfo = new HashMap<String, Object>();
										timeslotInfo.put("starttime", starttime);
										timeslotInfo.put("endtime", endtime);
										List<Map<String, Object>> listTS = new ArrayList<Map<String, Object>>();
										listTS.add(timeslotInfo);
										yhconfig.put("timeslots", listTS);
									}
								}
							}

							// Only a row for its rig's active well is started: YH wellID equals the
							// row's assetId (wellId when there is none).
							if (yhconfig.containsKey("yhPort"))
							{
								// yhPort and secureConnection must be stored as Strings; any other
								// type throws and ends the pass.
								Map<String, Object> activeWell = YhWSocketStreamSourceP.getActiveAsset((String) yhconfig.get("yhHost"),
										Integer.valueOf((String) yhconfig.get("yhPort")), (String) yhconfig.get("clientid"),
										(String) yhconfig.get("apikey"), Boolean.valueOf((String) yhconfig.get("secureConnection")),
										(String) yhconfig.get("rigId"));
								// If the "assetId" key exists it is used even when its value is
								// null; "wellId" is used only when that key is absent.
								isActiveAsset = activeWell != null && activeWell.get("wellID") != null && activeWell.get("wellID")
										.equals(yhconfig.containsKey("assetId") ? yhconfig.get("assetId") : yhconfig.get("wellId"));
							}
							MainOperator mainOperator = new MainOperator();
							// Short-circuits, so initExtended runs only for a row on its rig's
							// active well.
							boolean init = isActiveAsset && mainOperator.initExtended(dataJobMap, "", "");
							if (init && isActiveAsset)
							{
								// Counted on the timer thread before the worker starts, so the
								// check for the next row already sees this job.
								currentActiveJob++;
								// Copied into locals so the thread's lambda can capture them.
								String host = (String) yhconfig.get("yhHost");
								String port = (String) yhconfig.get("yhPort");
								String clientId = (String) yhconfig.get("clientid");
								boolean secureConnection = Boolean.valueOf((String) yhconfig.get("secureConnection"));
								String apikey = (String) yhconfig.get("apikey");

								Thread thread = new Thread(() ->
								{
									try
									{
										// The status is updated before the REST call and the
										// operator start; only SecurityException and
										// IllegalArgumentException give the slot back, and other
										// exceptions end the thread without changing the count.
										backFillMapDAO.updateBackListStatusByID(backFillMapVO.get_id());
										RestClient.get(secureConnection, host, port).updateBackfillProcess(clientId, apikey,
												String.valueOf(backFillMapVO.get_id()), String.valueOf(backFillMapVO.getFeedId()));
										mainOperator.start();
									} catch (SecurityException | IllegalArgumentException e)
									{
										currentActiveJob--;
										_log.error("BackfillProcess start failed", e.getMessage());
									}
								});
								thread.start();

							}
						}
					} else
					{
						break;
					}
				}

			}
		} catch (Exception e)
		{
			// Any failure while reading or preparing rows ends this pass; the next timer run
			// starts again from a fresh row list.
			_log.error("BackfillProcess run()", e.getMessage());

		}

	}

}
