/*
 * Turns one JSON server response into a snapshot of game state, and lets a newer snapshot be
 * folded into an older one. Each part of the response is optional. A missing key leaves its field
 * null, and merge reads null as "nothing sent" and keeps what it already holds. The presence keys
 * "if", "nf" and "stf" mark an items, colonies or scent-track list as complete, so merge replaces
 * that collection instead of patching it. The getters read the merged state and return null, 0 or
 * an empty result when that part has never arrived.
 */
package eu.obdalia.antdomination.data;

import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import eu.obdalia.antdomination.Constants;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses JSON responses from server
 */
public class Data {

    /**
     * Raw result code from key "r"; isStatusOk treats only 1 as success.
     */
    public int status;

    User user;
    /**
     * Keyed by user id. getUser(long) drops entries that report isOld when they are read.
     */
    HashMap<Long, User> users;

    //HashMap<AreaLevel, HashMap<AreaId, Species[]>> species, array indexed by species id
    HashMap<Integer, HashMap<Integer, Species[]>> species;

    //id, item. ConcurrentHashMap to make thread safe
    ConcurrentHashMap<Long, Item> items;
    /**
     * True when the response merely contains key "if", whatever its value; merge then replaces the
     * whole items map instead of patching it.
     */
    public boolean allItems = false;

    //id, colony. ConcurrentHashMap to make thread safe
    ConcurrentHashMap<Long, Colony> colonies;
    /**
     * Presence of "nf" marks the colony list as complete, so merge swaps in the new map.
     */
    public boolean allColonies = false;

    //colony id, ColonyHistory
    ConcurrentHashMap<Long, ColonyHistory> colonyHistories;

    //id, scentTrack. ConcurrentHashMap to make thread safe
    ConcurrentHashMap<Long, ScentTrack> scentTracks;
    /**
     * Presence of "stf" marks the scent-track list as complete; read by merge like allItems.
     */
    public boolean allScentTracks = false;

    //what coordinates is data loaded for
    public LatLngBounds dataValidFor;
    /**
     * Server zoom plus 2, set together with dataValidFor.
     */
    public int dataValidForZoom;//what zoom should be used for grid

    ScoreData score;
    public ArrayList<Event> events;

    //old events
    public ArrayList<Event> oldEvents;
    /**
     * Id of the last event in list order, not the largest id; stays 0 until events arrive.
     */
    public long lastEventId = 0;

    HashMap<Integer, Mission> missions;
    /**
     * Set by merge when the mission set changes; nothing in this class clears it.
     */
    public boolean missionsUpdated = false;

    public ArrayList<Message> messages;
    public long lastMessageId = 0;
    public Dominate dominate;
    public PurchaseData purchaseData;

    //list of existing worlds
    ArrayList<World> worlds;

    /**
     * Parse data from server json
     */
    public Data(JSONObject json) throws JSONException {
        // getInt throws JSONException when "r" is missing or not numeric, so the whole constructor
        // fails.
        status = json.getInt("r");

        if (json.has("u")) {
            //user
            user = new User(json.getJSONObject("u"));
        }
        // optJSONArray yields null when the key is absent or not an array, which leaves users null
        // so merge keeps the old map.
        JSONArray jusers = json.optJSONArray("uu");
        if (jusers != null) {
            users = new HashMap<>(jusers.length());
            for (int i=0; i<jusers.length(); i++) {
                // If two entries share an id, the later one wins.
                User user = new User(jusers.getJSONObject(i));
                users.put(user.id, user);
            }
        }

        // An "ss" key that is not an array still leaves species as an empty map rather than null,
        // so merge treats it as data that was sent.
        if (json.has("ss")) {
            //species
            species = new HashMap<>();
            JSONArray jspecies = json.optJSONArray("ss");
            if (jspecies != null)
                for (int i=0; i<jspecies.length(); i++) {
                    // Stored as areaLevel, then area, then a slot indexed by species id. The id
                    // must lie in 0 to SPECIES_NAME.length-1 or the store at the end throws.
                    Species specie = new Species(jspecies.getJSONObject(i));
                    if (!species.containsKey(specie.areaLevel))
                        species.put(specie.areaLevel, new HashMap<Integer, Species[]>());
                    if (!species.get(specie.areaLevel).containsKey(specie.area))
                        species.get(specie.areaLevel).put(specie.area, new Species[Constants.SPECIES_NAME.length]);
                    species.get(specie.areaLevel).get(specie.area)[specie.id] = specie;
                }
        }

        if (json.has("i")) {
            //items
            items = new ConcurrentHashMap<>();
            JSONArray jitems = json.optJSONArray("i");
            if (jitems != null)
                for (int i=0; i<jitems.length(); i++) {
                    Item item = new Item(jitems.getJSONObject(i));
                    // Such items are left out, so merge never sees them.
                    if (item.isFutureUnknownItem()) continue; //if an item is not an item in this version

                    items.put(item.id, item);
                }
        }
        // Read separately from the list itself, so the flag can be set even when "i" is absent.
        // Merge then does nothing with items, because newData.items is null.
        allItems = json.has("if");

        if (json.has("n")) {
            colonies = new ConcurrentHashMap<>();
            JSONArray jcolonies = json.optJSONArray("n");
            if (jcolonies != null) {
                for (int i=0; i<jcolonies.length(); i++) {
                    Colony colony = new Colony(jcolonies.getJSONObject(i));
                    colonies.put(colony.id, colony);
                }
            }
        }
        allColonies = json.has("nf");

        if (json.has("nh")) {
            colonyHistories = new ConcurrentHashMap<>();
            JSONArray jcolonyhistories = json.optJSONArray("nh");
            if (jcolonyhistories != null) {
                for (int i=0; i<jcolonyhistories.length(); i++) {
                    ColonyHistory history = new ColonyHistory(jcolonyhistories.getJSONObject(i));
                    colonyHistories.put(history.id, history);
                }
            }
        }

        // Presence flag, read like allItems.
        allScentTracks = json.has("stf");
        if (json.has("st")) {
            scentTracks = new ConcurrentHashMap<>();
            JSONArray jscenttracks = json.optJSONArray("st");
            if (jscenttracks != null) {
                for (int i=0; i<jscenttracks.length(); i++) {
                    ScentTrack scentTrack = new ScentTrack(jscenttracks.getJSONObject(i));
                    scentTracks.put(scentTrack.id, scentTrack);
                }
            }
        }

        if (json.has("a")) {
            //area coordinates
            JSONObject ja = json.getJSONObject("a");
            // Built from the south-west (s, w) and north-east (n, e) corners.
            dataValidFor = new LatLngBounds(
                    new LatLng(ja.getDouble("s"), ja.getDouble("w")),
                    new LatLng(ja.getDouble("n"), ja.getDouble("e"))
            );
            // For example, server zoom 13 is stored as 15.
            dataValidForZoom = ja.getInt("z") + 2; //server zoom to client zoom
        }

        // Country names keyed by ScoreArea.id; getScoreArea reads them for area level 0.
        JSONArray countryNames = json.optJSONArray("nc");
        if (countryNames != null) {
            this.countryNames = new SparseArray<>();
            for (int i=0; i<countryNames.length(); i++) {
                ScoreArea countryName = new ScoreArea(countryNames.getJSONObject(i));
                this.countryNames.put(countryName.id, countryName);
            }
        }

        // First-level sub-area names, read by getScoreArea for level 1.
        JSONArray area1Names = json.optJSONArray("na");
        if (area1Names != null) {
            this.area1Names = new SparseArray<>();
            for (int i=0; i<area1Names.length(); i++) {
                ScoreArea area1Name = new ScoreArea(area1Names.getJSONObject(i));
                this.area1Names.put(area1Name.id, area1Name);
            }
        }

        // Second-level sub-area names, read by getScoreArea for level 2.
        JSONArray area2Names = json.optJSONArray("na2");
        if (area2Names != null) {
            this.area2Names = new SparseArray<>();
            for (int i=0; i<area2Names.length(); i++) {
                ScoreArea area2Name = new ScoreArea(area2Names.getJSONObject(i));
                this.area2Names.put(area2Name.id, area2Name);
            }
        }


        if (json.has("s")) {
            //score
            score = new ScoreData(json.getJSONObject("s"));
        }

        //new events
        JSONArray jevents = json.optJSONArray("e");
        if (jevents != null) {
            events = new ArrayList<>();
            for (int i=0; i<jevents.length(); i++) {
                events.add(new Event(jevents.getJSONObject(i)));
            }

            //save last id
            lastEventId = events.size() > 0 ? events.get(events.size()-1).id : 0;
        }

        //old events
        JSONArray joldevents = json.optJSONArray("eo");
        if (joldevents != null) {
            oldEvents = new ArrayList<>();
            for (int i=0; i<joldevents.length(); i++) {
                oldEvents.add(new Event(joldevents.getJSONObject(i)));
            }
        }

        //missions
        JSONArray jmissions = json.optJSONArray("mi");
        if (jmissions != null) {
            missions = new HashMap<>();
            for (int i=0; i<jmissions.length(); i++) {
                Mission mission = new Mission(jmissions.getJSONObject(i));
                missions.put(mission.id, mission);
            }

            //sub tasks (ie mission sub tasks) are sent as a separate array
            JSONArray jmissiontasks = json.optJSONArray("mit");
            if (jmissiontasks != null) {
                for (int i=0; i<jmissiontasks.length(); i++) {
                    Mission.Task task = new Mission.Task(jmissiontasks.getJSONObject(i));
                    // A task whose mission id is not in this response is dropped.
                    Mission mission = missions.get(task.mission);
                    if (mission != null)
                        mission.addTask(task);
                }
            }

            //mission rewards
            JSONArray jrewards = json.optJSONArray("mir");
            if (jrewards != null) {
                for (int i=0; i<jrewards.length(); i++) {
                    JSONObject jitem = jrewards.getJSONObject(i);
                    // Each reward object names its mission under "m" (default 0), and the same
                    // object is parsed as the reward Item.
                    Mission mission = missions.get(jitem.optInt("m", 0));
                    if (mission != null)
                        mission.addReward(new Item(jitem));
                }
            }
        }

        //messages
        JSONArray jmessages = json.optJSONArray("m");
        if (jmessages != null) {
            messages = new ArrayList<>();
            for (int i=0; i<jmessages.length(); i++) {
                messages.add(new Message(jmessages.getJSONObject(i)));
            }

            //save last id
            lastMessageId = messages.size() > 0 ? messages.get(messages.size()-1).id : 0;
        }

        JSONObject jdominate = json.optJSONObject("d");
        if (jdominate != null) {
            Log.i("DOMINATE", "Loading dominate info");
            dominate = new Dominate(jdominate);
        }

        JSONObject jpurchase = json.optJSONObject("pu");
        if (jpurchase != null) {
            purchaseData = new PurchaseData(jpurchase);
        }

        JSONArray jworlds = json.optJSONArray("wo");
        if (jworlds != null) {
            worlds = new ArrayList<>();
            for (int i=0; i<jworlds.length(); i++) {
                worlds.add(new World(jworlds.getJSONObject(i)));
            }
        }
    }

    public boolean isStatusOk() {
        return (status == 1);
    }

    /**
     * Merge new data with existing, keep the most recent
     */
    public void merge(Data newData) {
        // An existing user is updated in place through User.merge instead of being replaced.
        if (newData.user != null) {
            if (user == null) {
                user = newData.user;
            } else
                user.merge(newData.user);
        }

        if (newData.users != null) {
            if (users != null) {
                // Incoming users overwrite those with the same id; none are ever removed here.
                users.putAll(newData.users);
            } else {
                users = newData.users;
            }
        }

        // Whole species arrays are replaced per area. Areas and levels absent from newData keep
        // their old arrays.
        if (newData.species != null) {
            if (species == null) {
                species = newData.species;
            } else
                for (Integer areaLevel : newData.species.keySet()) {
                    if (!species.containsKey(areaLevel))
                        species.put(areaLevel, newData.species.get(areaLevel));
                    else
                        for (Integer area : newData.species.get(areaLevel).keySet()) {
                            //override species areas
                            species.get(areaLevel).put(area, newData.species.get(areaLevel).get(area));
                        }
                }
        }

        if (newData.items != null) {
            // For a partial list, an incoming item flagged isToBeRemoved deletes that id, and any
            // other incoming item overwrites it. For example, existing {1,2} plus incoming {2
            // removed, 3} gives {1,3}.
            if (newData.allItems || items == null) {
                items = newData.items;
            } else {
                for (Long itemId : newData.items.keySet()) {
                    Item newItem = newData.items.get(itemId);
                    if (newItem.isToBeRemoved())
                        items.remove(itemId);
                    else
                        items.put(itemId, newItem);
                }
            }
        }

        if (newData.colonies != null) {
            if (newData.allColonies || colonies == null) {
                // Same replace-or-patch rule as items, using isToBeRemoved on colonies.
                colonies = newData.colonies;
            } else {
                for (Long colonyId : newData.colonies.keySet()) {
                    Colony newColony = newData.colonies.get(colonyId);
                    if (newColony.isToBeRemoved())
                        colonies.remove(colonyId);
                    else
                        colonies.put(colonyId, newColony);
                }
            }
        }

        if (newData.colonyHistories != null) {
            //replace instead of merging when many histories are kept
            if (colonyHistories == null || colonyHistories.size() > 10) {
                colonyHistories = newData.colonyHistories;
            } else {
                for (Long colonyId : newData.colonyHistories.keySet()) {
                    colonyHistories.put(colonyId, newData.colonyHistories.get(colonyId));
                }
            }
        }

        if (newData.scentTracks != null) {
            // Also replaces when the current map is empty, since patching an empty map would give
            // the same entries.
            if (newData.allScentTracks || scentTracks == null || scentTracks.size() == 0) {
                scentTracks = newData.scentTracks;
            } else {
                for (Long scentTrackId : newData.scentTracks.keySet()) {
                    ScentTrack newScentTrack = newData.scentTracks.get(scentTrackId);
                    if (newScentTrack.isToBeRemoved())
                        scentTracks.remove(scentTrackId);
                    else
                        scentTracks.put(scentTrackId, newScentTrack);
                }
            }
        }

        // Bounds and zoom always move together so the grid zoom matches the loaded area.
        if (newData.dataValidFor != null) {
            dataValidFor = newData.dataValidFor;
            dataValidForZoom = newData.dataValidForZoom;
        }

        if (newData.countryNames != null) {
            countryNames = newData.countryNames;
        }

        if (newData.area1Names != null) {
            area1Names = newData.area1Names;
        }

        if (newData.area2Names != null) {
            area2Names = newData.area2Names;
        }

        if (newData.score != null) {
            score = newData.score;
        }

        // When no events are held yet, this adopts newData.events even if it is null, and its
        // lastEventId. Otherwise only a non-empty batch is appended, and the old lastEventId stays
        // in place.
        if (events == null) {
            events = newData.events;
            lastEventId = newData.lastEventId;
        } else if (newData.events != null && newData.events.size() > 0) {
            events.addAll(newData.events);
            lastEventId = newData.lastEventId;
        }

        // Old events go into events, not oldEvents. Merged state keeps oldEvents null unless it
        // came from the constructor.
        if (newData.oldEvents != null) {
            if (events == null) {
                events = new ArrayList<>();
            }
            //remove old load old events event
            if (events.size() > 0 && events.get(0).isLoadOldEvents())
                events.remove(0);

            // Each event is inserted at index 0, so the incoming order is reversed. For example,
            // oldEvents [a, b] in front of [x] gives [b, a, x].
            for (Event event : newData.oldEvents) {
                events.add(0, event);
            }

            //add load old events event
            if (events.size() < 1 || !events.get(0).isAccountCreated())
                events.add(0, Event.getLoadOldEventsEvent(events));
        }

        if (newData.missions != null) {
            // The flag is raised only when a previous map existed and differs. The first mission
            // load never sets it, and the map is then replaced wholesale.
            if (missions != null && missionUpdated(missions, newData.missions)) {
                missionsUpdated = true;
            }
            missions = newData.missions;
        }

        // Same adopt-or-append rule as events, tracking lastMessageId.
        if (messages == null) {
            messages = newData.messages;
            lastMessageId = newData.lastMessageId;
        } else if (newData.messages != null && newData.messages.size() > 0) {
            messages.addAll(newData.messages);
            lastMessageId = newData.lastMessageId;
        }

        if (newData.dominate != null) {
            dominate = newData.dominate;
        }

        if (newData.purchaseData != null) {
            if (purchaseData == null) {
                purchaseData = newData.purchaseData;
            } else {
                // Existing purchase data is updated in place through PurchaseData.merge.
                purchaseData.merge(newData.purchaseData);
            }
        }

        if (newData.worlds != null) {
            worlds = newData.worlds;
        }
    }

    /**
     * Reports a change when the sizes differ or when any new mission is not equal, by
     * Mission.equals, to the old entry under the same key (null for a key that is new). For
     * example, old {1,2} against new {1} returns true on size alone.
     */
    boolean missionUpdated(HashMap<Integer, Mission> oldMissions, HashMap<Integer, Mission> newMissions) {
        if (oldMissions == null || newMissions == null) return false;
        if (oldMissions.size() != newMissions.size()) return true;

        for (int key : newMissions.keySet()) {
            if (!newMissions.get(key).equals(oldMissions.get(key)))
                return true;
        }

        return false;
    }

    public User getUser() {
        return user;
    }

    /**
     * Returns null both when the user is unknown and when it is old. An old entry is also removed,
     * so the next call sees it as unknown.
     */
    public User getUser(long id) {
        if (users == null) return null;
        User user = users.get(id);
        if (user == null) return null;
        if (user.isOld()) {
            users.remove(id);
            return null;
        }
        return user;
    }

    public Badge getBadge(int badge) {
        User user = getUser();
        if (user == null) return null;
        return user.getBadge(badge);
    }

    /**
     * Returns null for a missing level, area or slot, and for an entry that isOld, which is kept
     * in the map. A species index outside the array bounds throws.
     */
    public Species getSpecies(int species, int areaLevel, int area) {
        if (this.species == null) return null;

        if (!this.species.containsKey(areaLevel)) return null;

        if (!this.species.get(areaLevel).containsKey(area)) return null;

        Species specie = this.species.get(areaLevel).get(area)[species];
        if (specie == null || specie.isOld()) return null;
        return specie;
    }

    /**
     * Get all items with location
     */
    public HashMap<Long, Item> getMapItems() {
        // Builds a fresh map, so callers can change it without touching items.
        HashMap<Long, Item> mapItems = new HashMap<>();

        if (items != null)
            for (long itemId : items.keySet()) {
                Item item = items.get(itemId);
                // Iterating a ConcurrentHashMap is weakly consistent, and an entry removed
                // meanwhile makes get return null, hence the null check.
                if (item != null && item.isOnMap())
                    mapItems.put(item.id, item);
            }

        return mapItems;
    }

    public ConcurrentHashMap<Long, ScentTrack> getScentTracks() {
        return scentTracks;
    }

    /**
     * Returns null rather than an empty list when no track is strictly closer than the
     * application's inner user radius.
     */
    public ArrayList<ScentTrack> getCloseScentTracks(LatLng position) {
        DominantApplication dominantApplication = DominantApplication.getInstance();
        ArrayList<ScentTrack> closeScentTracks = null;
        if (scentTracks != null && scentTracks.size() != 0) {
            for (ScentTrack scentTrack : scentTracks.values()) {
                if (Util.distance(position, scentTrack.pos) < dominantApplication.getUserRadiusInner()) {
                    if (closeScentTracks == null)
                        closeScentTracks = new ArrayList<>();
                    closeScentTracks.add(scentTrack);
                }
            }
        }
        return closeScentTracks;
    }

    public ConcurrentHashMap<Long, Colony> getColonies() {
        return colonies;
    }

    @NonNull
    public ArrayList<Colony> getColoniesControlled() {
        ArrayList<Colony> controlledColonies = new ArrayList<>();
        if (colonies != null) {
            for (long colonyId : colonies.keySet()) {
                if (colonies == null) return controlledColonies;
                Colony colony = colonies.get(colonyId);
                if (colony != null && colony.isControlled())
                    controlledColonies.add(colonies.get(colonyId));
            }
        }
        return controlledColonies;
    }

    public boolean hasColonyData() {
        return colonies != null;
    }

    public Colony getColony(long colonyId) {
        if (colonies == null) return null;
        return colonies.get(colonyId);
    }

    public ColonyHistory getColonyHistory(long colonyId) {
        if (colonyHistories == null) return null;
        return colonyHistories.get(colonyId);
    }

    public ScoreData getScore() {
        return score;
    }

    public boolean hasMessages() {
        return (messages != null && messages.size() > 0);
    }

    /**
     * Public means no species (0) and a real sender (user not 0).
     */
    public ArrayList<Message> getPublicMessages() {
        ArrayList<Message> publicMessages = new ArrayList<>();

        if (messages == null) return publicMessages;

        for (Message message : messages)
            if (message.species == 0 && message.user != 0)
                publicMessages.add(message);

        return publicMessages;
    }

    /**
     * Any message with a positive species counts, including ones with user 0, so a message can
     * appear in both this list and the system list.
     */
    public ArrayList<Message> getSpeciesMessages() {
        ArrayList<Message> speciesMessages = new ArrayList<>();

        if (messages == null) return speciesMessages;

        for (Message message : messages)
            if (message.species > 0)
                speciesMessages.add(message);

        return speciesMessages;
    }

    /**
     * Sender id 0 marks a system message, whatever its species.
     */
    public ArrayList<Message> getSystemMessages() {
        ArrayList<Message> systemMessages = new ArrayList<>();

        if (messages == null) return systemMessages;

        for (Message message : messages)
            if (message.user == 0)
                systemMessages.add(message);

        return systemMessages;
    }

    /**
     * Linear scan; returns the first message with a matching id, or null.
     */
    public Message getMessage(long id) {
        if (messages == null) return null;

        for (Message message : messages) {
            if (message.id == id) return message;
        }

        return null;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    public boolean hasScoreData() {
        return (score != null);
    }

    /**
     * 65 minutes is 65*60*1000 = 3,900,000 ms past the score's own timestamp.
     */
    public boolean scoreDataIsOld() {
        if (score == null) return true;

        //old if older than 65 min
        return score.time.getTime() + 65*60*1000 < System.currentTimeMillis();
    }

    public boolean hasItemData() {
        return (items != null && items.size() > 0);
    }

    public boolean hasScentTrackData() {
        return (scentTracks != null);
    }

    public boolean hasEventData() {
        // Also counts oldEvents, which holds data only when this instance came straight from a
        // response containing "eo".
        return ((events != null && events.size() > 0) || (oldEvents != null && oldEvents.size() > 0));
    }

    public Event getEvent(long id) {
        if (events == null) return null;

        for (Event event : events) {
            if (event.id == id)
                return event;
        }

        return null;
    }

    /**
     * Sums amounts, not entries. For example, two inventory items of the type with amounts 2 and 5
     * give 7.
     */
    public int getInventoryCount(int type) {
        if (items == null) return 0;

        int count = 0;

        for (long itemId : items.keySet()) {
            Item item = items.get(itemId);
            if (item != null && item.isInInventory() && item.type == type) {
                count += item.amount;
            }
        }

        return count;
    }


    /**
     * Get inventory amounts per item type, each followed by the item image
     */
    public CharSequence getTopInventory() {
        HashMap<Integer, Integer> itemCount = new HashMap<>();
        // Returns a plain empty String when items is null, and otherwise a SpannableStringBuilder,
        // which is empty if nothing is in the inventory.
        if (items == null) return "";

        // First pass totals inventory amounts per type, so duplicate stacks of one type show as
        // one number.
        for (long itemId : items.keySet()) {
            Item item = items.get(itemId);
            if (item != null && item.isInInventory()) {
                int count = 0;
                if (itemCount.containsKey(item.getType()))
                    count = itemCount.get(item.getType());

                itemCount.put(item.getType(), count + item.getAmount());
            }
        }

        SpannableStringBuilder sp = new SpannableStringBuilder();

        // Type order follows HashMap iteration. Each type must be a valid index into
        // Constants.ITEM_IMAGE. For example, totals {3:7} render as "7" followed by the image for
        // type 3.
        for(int type : itemCount.keySet()) {
            if (sp.length() > 0)
                sp.append(", ");
            sp.append(itemCount.get(type).toString());
            Util.appendImage(sp, Constants.ITEM_IMAGE[type], 12);
        }
        return sp;
    }

    /**
     * Counts down until the requested amount is covered. Needing 5 with stacks of 3 and 4 goes
     * 5-3=2, then 2-4=-2, giving true. A request of 0 or less still needs at least one matching
     * item to return true.
     */
    public boolean hasInInventory(int type, int amount) {
        if (items == null) return false;

        for (long itemId : items.keySet()) {
            Item item = items.get(itemId);
            if (item != null && item.isInInventory() && item.type == type) {
                amount -= item.amount;
                if (amount <= 0) return true;
            }
        }

        return false;
    }

    /**
     * Get id of first item of inventory with the given type, 0 if none
     */
    public long getFirstInInventory(int type) {
        if (items == null) return 0;

        for (long itemId : items.keySet()) {
            Item item = items.get(itemId);
            if (item != null && item.isInInventory() && item.type == type)
                return item.id;
        }

        return 0;
    }

    /**
     * A null types array returns every inventory item. Otherwise an item is taken if its type
     * matches any entry, and the break stops it being added twice.
     */
    public ArrayList<Item> getInventoryItems(int[] types) {
        ArrayList<Item> inventoryItems = new ArrayList<>();
        if (items == null) return inventoryItems;

        for (long itemId : items.keySet()) {
            Item item = items.get(itemId);
            if (item != null && item.isInInventory()) {
                if (types == null) {
                    inventoryItems.add(item);
                    continue;
                }

                for (int type : types) {
                    if (item.type == type) {
                        inventoryItems.add(item);
                        break;
                    }
                }

            }
        }

        return inventoryItems;
    }

    public Item getItem(long id) {
        if (items == null) return null;
        return items.get(id);
    }

    /**
     * Filled by the constructor and replaced wholesale by merge; read through getScoreArea.
     */
    private SparseArray<ScoreArea> countryNames = null;
    private SparseArray<ScoreArea> area1Names = null;
    private SparseArray<ScoreArea> area2Names = null;

    /**
     * @param areaId is used as key for sparse arrays
     * @param areaLevel 0 for country, 1 or 2 for sub areas
     */
    public ScoreArea getScoreArea(int areaId, int areaLevel) {
        // Any level other than 1 or 2, negative values included, falls back to country names.
        SparseArray<ScoreArea> areas = countryNames;
        if (areaLevel == 1)
            areas = area1Names;
        else if (areaLevel == 2)
            areas = area2Names;

        if (areas == null) return null;

        return areas.get(areaId);
    }

    public String getScoreAreaName(int areaId, int areaLevel) {
        ScoreArea area = getScoreArea(areaId, areaLevel);

        if (area != null) {
            return area.name;
        } else {
            // Unknown areas or a missing name table give the localized "unknown" string instead of
            // null.
            return DominantApplication.getInstance().getLocalizedString(R.string.unknown);
        }
    }

    @NonNull
    public ArrayList<Mission> getMissionList() {
        // A copy in HashMap value order, never null.
        ArrayList<Mission> missionList = new ArrayList<>();
        if (missions != null)
            missionList.addAll(missions.values());

        return missionList;
    }

    public boolean hasMissionData() {
        return missions != null;
    }

    public boolean hasMissions() {
        return missions != null && missions.size() > 0;
    }

    public boolean hasWorlds() {
        return getWorlds() != null;
    }

    public boolean hasMoreWorlds() {
        ArrayList<World> worlds = getWorlds();
        // True only when at least two worlds are known.
        return worlds != null && worlds.size() > 1;
    }

    public ArrayList<World> getWorlds() {
        return worlds;
    }

    /**
     *
     * @param id world id
     * @param server server id
     * @return world with this id, returns null if not found
     */
    public World getWorld(int id, int server) {
        // Both world id and server id must match; returns the first such world.
        if (worlds == null) return null;
        for (World world : worlds) {
            if (world.getId() == id && world.getServer() == server)
                return world;
        }

        return null;
    }
}
