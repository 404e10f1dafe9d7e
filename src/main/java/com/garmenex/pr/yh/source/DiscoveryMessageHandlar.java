/*
 * Parses a JSON discovery response with Gson and records the channels it describes into the maps
 * of a YhChannelConfig. The asset or assets under DATA.ASSET are read; for each asset carrying a
 * wellID, the walk goes subAssets, sections, bhaRuns, feeds and channels, and each accepted
 * channel is written to the config maps keyed by mnemonic, channel id, device name and log id. Any
 * map found under an asset's rig key is merged into the static rigInfo of YhChannelConfig, as are
 * units into its static mnemonicUoMMap, so both are shared by every config. A later channel with
 * the same key overwrites an earlier one.
 */
package com.garmenex.pr.yh.source;

import com.google.gson.Gson;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.common.YhChannelConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DiscoveryMessageHandlar {

  private static final Logger _log = Logger.getLogger(DiscoveryMessageHandlar.class);

  /**
   * This method used to parse discovery response and extract the channel details
   */
  @SuppressWarnings("unchecked")
  public void discoveryResponse(String message, List<String> channelMnemonics,
      Map<String, Object> inputChannelLogId, YhChannelConfig yhChannelConfig) {
    Gson gson = new Gson();
    // Gson reads untyped JSON into nested maps and lists and every number as a Double; malformed
    // JSON throws here and nothing is recorded.
    Map<String, Object> respMap = gson.fromJson(message, Map.class);

    // Without a non-null DATA object the method returns and leaves the config unchanged.
    if (respMap.containsKey("DATA") && respMap.get("DATA") != null) {
      Map<String, Object> context = (Map<String, Object>) respMap.get("DATA");
      // ASSET may be an array of assets or one asset object; a value of any other type is ignored.
      if (context.get("ASSET") instanceof List) {
        List<Object> assets = (List<Object>) context.get("ASSET");
        for (int i = 0; i < assets.size(); i++) {
          Map<String, Object> asset = (Map<String, Object>) assets.get(i);
          // Only assets with a wellID yield channels, but the rig check below runs for every
          // asset.
          if (asset.containsKey("wellID")) {
            setChannelDetailsFromAsset(asset, channelMnemonics, inputChannelLogId, yhChannelConfig);
          }
          if (asset.get("rig") instanceof Map) {
            // Keys from later assets overwrite the same keys in the shared rigInfo.
            YhChannelConfig.rigInfo.putAll((Map<String, Object>) asset.get("rig"));
          }
        }
      } else if (context.get("ASSET") instanceof Map) {
        Map<String, Object> asset = (Map<String, Object>) context.get("ASSET");
        if (asset.containsKey("wellID")) {
          setChannelDetailsFromAsset(asset, channelMnemonics, inputChannelLogId, yhChannelConfig);
        }
        if (asset.get("rig") instanceof Map) {
          YhChannelConfig.rigInfo.putAll((Map<String, Object>) asset.get("rig"));
        }
      }
    }

  }

  /**
   * This method used to get the channel details from asset
   */

  @SuppressWarnings("unchecked")
  private void setChannelDetailsFromAsset(Map<String, Object> asset, List<String> mnemonicsFilter,
      Map<String, Object> inputChannelLogId, YhChannelConfig yhChannelConfig) {
    String mn;
    String cId;
    String cUri;
    String logid;
    String uom;
    Double freq;
    String deviceName;
    String feedId;
    Map<String, Map<String, String>> assetChannelMap = new ConcurrentHashMap<>();
    if (asset.containsKey("subAssets")) {
      List<Object> subassets = (List<Object>) asset.get("subAssets");
      for (int i = 0; i < subassets.size(); i++) {
        Map<String, Object> subasset = (Map<String, Object>) subassets.get(i);
        if (subasset.containsKey("sections")) {
          List<Object> sections = (List<Object>) subasset.get("sections");
          for (int j = 0; j < sections.size(); j++) {
            Map<String, Object> section = (Map<String, Object>) sections.get(j);
            if (section.containsKey("bhaRuns")) {
              List<Object> bhaRuns = (List<Object>) section.get("bhaRuns");
              for (int k = 0; k < bhaRuns.size(); k++) {
                Map<String, Object> bhaRun = (Map<String, Object>) bhaRuns.get(k);
                if (bhaRun.containsKey("feeds")) {
                  List<Object> feeds = (List<Object>) bhaRun.get("feeds");
                  for (int p = 0; p < feeds.size(); p++) {
                    Map<String, Object> feed = (Map<String, Object>) feeds.get(p);
                    // A feed is only read when both devicename and feed_id are non-null, since
                    // both become map keys or values below.
                    if (feed.get("devicename") != null && feed.get("feed_id") != null
                        && feed.containsKey("channels")) {
                      List<Object> channels = (List<Object>) feed.get("channels");
                      for (int l = 0; l < channels.size(); l++) {
                        Map<String, Object> channel = (Map<String, Object>) channels.get(l);
                        if (channel.containsKey("mnemonic") && channel.containsKey("channel_id")
                            && channel.containsKey("channel_uri")) {
                          // Defaults are reset for every channel, so a unit or frequency from the
                          // previous channel never carries over.
                          uom = "UNITLESS";
                          freq = 100.00;
                          mn = String.valueOf(channel.get("mnemonic"));
                          // Gson parses every JSON number as a Double, so an id of 42 arrives as
                          // 42.0. Going through Double and then long below turns it into "42". A
                          // non-numeric channel_id throws NumberFormatException and aborts the
                          // whole asset.
                          cId = String.valueOf(channel.get("channel_id"));
                          cUri = String.valueOf(channel.get("channel_uri"));
                          // String.valueOf turns an explicit JSON null into "null", which is
                          // rejected here. A null or empty filter accepts every mnemonic; with a
                          // filter of ["ROP"] only channels named "ROP" pass.
                          if (!"null".equals(mn) && !"null".equals(cId) && !"null".equals(cUri)
                              && (mnemonicsFilter == null || mnemonicsFilter.isEmpty()
                                  || mnemonicsFilter.contains(mn))) {
                            cId = String.valueOf(Double.valueOf(cId).longValue());

                            // A blank or whitespace-only unit keeps the UNITLESS default.
                            if (channel.containsKey("uom") && channel.get("uom") != null) {
                              uom = !String.valueOf(channel.get("uom")).trim().isEmpty()
                                  ? String.valueOf(channel.get("uom")).trim()
                                  : uom;
                            }

                            // A frequency that is not numeric, such as "fast", is logged and the
                            // channel keeps 100.0 Hz.
                            try {
                              if (channel.containsKey("frequencyInHz")
                                  && channel.get("frequencyInHz") != null) {
                                freq = Double
                                    .valueOf(String.valueOf(channel.get("frequencyInHz")).trim());
                              }
                            } catch (Exception e) {
                              if (_log.isDebugEnabled()) {
                                _log.error(
                                    "RestClient - getLastBackfillJobId() - Message ::" + e
                                        .getMessage(),
                                    e);
                              } else {
                                _log.error(
                                    "RestClient - getLastBackfillJobId() - Message ::" + e
                                        .getMessage());
                              }
                            }

                            // When the caller has pinned a log id for this mnemonic, the channel
                            // is kept only if the feed's logid matches ignoring case; otherwise
                            // continue moves to the next channel. For example {"ROP": "log1"}
                            // accepts a feed with logid "LOG1".
                            if (!inputChannelLogId.isEmpty() && inputChannelLogId.containsKey(mn)) {
                              String logid2 = String.valueOf(inputChannelLogId.get(mn));
                              String discoveryLogid = String.valueOf(feed.get("logid"));
                              if (!logid2.equalsIgnoreCase(discoveryLogid))
                                continue;
                            }
                            logid = String.valueOf(feed.get("logid"));
                            deviceName = String.valueOf(feed.get("devicename"));
                            // feed_id goes through Double and then long in the same way as the
                            // channel id, so 7.0 becomes "7".
                            feedId = String
                                .valueOf(Double.valueOf(String.valueOf(feed.get("feed_id")))
                                    .longValue());



                            // Mnemonic and channel id are stored in both directions; a second
                            // channel with the same mnemonic replaces the first in one map but
                            // leaves the old id in the reverse map.
                            yhChannelConfig.mnemonicChannelIdMap.put(mn, cId);
                            yhChannelConfig.channelIdMnemonicMap.put(cId, mn);
                            YhChannelConfig.mnemonicUoMMap.put(mn, uom);

                            yhChannelConfig.channelIdFreqMap.put(cId, freq);
                            yhChannelConfig.channelIdUriMap.put(cId, cUri);
                            // Every accepted channel of a feed writes the same device name and log
                            // id to the same feed id.
                            yhChannelConfig.deviceNameFeedIdMap.put(deviceName, feedId);
                            yhChannelConfig.logNameFeedIdMap.put(logid, feedId);

                          }

                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

}
