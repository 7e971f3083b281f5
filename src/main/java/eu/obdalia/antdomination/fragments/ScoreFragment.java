/*
 * Shows score tables in a list, chosen through two spinners: the first holds the first-level score
 * lists, and the second holds the sorted sub-lists of a chosen list whose setSubSpinner flag is
 * set. onCreateView queues a score load when data is missing or old, builds empty adapters and
 * calls setUpOptions, which fills the first spinner from the current score data; onDataChanged
 * runs it again when new data arrives. Pending choices are kept as identifiers in spinner1id and
 * spinner2id, seeded from saved settings or from selectArea, and cleared once matched.
 * onItemSelected puts the chosen rows into the list adapter and saves the choice, and the text
 * filter narrows the rows shown.
 */
package eu.obdalia.antdomination.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import eu.obdalia.antdomination.DataListener;
import eu.obdalia.antdomination.DominantApplication;
import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.Util;
import eu.obdalia.antdomination.actions.LoadScoreAction;
import eu.obdalia.antdomination.data.Data;
import eu.obdalia.antdomination.data.ScoreData;
import eu.obdalia.antdomination.data.ScoreItem;
import eu.obdalia.antdomination.data.ScoreList;
import eu.obdalia.antdomination.ui.ScoreAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class ScoreFragment extends BaseFragment
    implements DataListener, AdapterView.OnItemSelectedListener {
  /**
   * Identifier of the first-level list still to be selected; setUpOptions clears it only once it
   * matches a spinner entry.
   */
  String spinner1id = Util.getStringSetting("score_spinner_1", null);
  /**
   * Identifier of the sub-list still to be selected; onItemSelected clears it when it matches.
   */
  String spinner2id = Util.getStringSetting("score_spinner_2", null);

  TextView title;
  Spinner selector1;
  ArrayAdapter<ScoreList> adapter1;
  Spinner selector2;
  ArrayAdapter<ScoreList> adapter2;

  /**
   * Area id passed to selectArea for system 1; 0 means none pending, and setUpOptions turns it
   * into the parent list's identifier and resets it.
   */
  int area1;
  ScoreAdapter adapter;
  EditText filter;

  /**
   * Only records pending choices for the next setUpOptions; any other system value is ignored.
   * Example: selectArea(1, 42) sets spinner2id to "a1-42" and area1 to 42.
   */
  public void selectArea(int system, int id) {
    if (system == 0) {
      spinner1id = "a0-" + id;
    } else if (system == 1) {
      area1 = id;
      spinner2id = "a1-" + id;
    }
  }

  /**
   * Returns the identifier of the first-level list owning a sub-list whose first row has the given
   * area1, or null if none does. Each sub-list must hold at least one row, as its first row is
   * read.
   */
  private String calcCountryIdFromArea1Id(ScoreData score, int area1Id) {
    for (int i = 0; i < score.getList().size(); i++) {
      ScoreList scoreList = score.getList().get(i);
      ArrayList<ScoreList> sub = scoreList.getSubList();
      if (sub != null) {
        for (int j = 0; j < sub.size(); j++) {
          if (sub.get(j).list.get(0).area1 == area1Id) {
            return scoreList.identifier;
          }
        }
      }

    }
    return null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    markSelected(R.id.mainBottomScore);
    DominantApplication app = DominantApplication.getInstance();
    Data data = app.getData();

    // A load is queued but the view is still built now from whatever score data exists.
    if (data == null || !data.hasScoreData() || data.scoreDataIsOld()) {
      app.addActionToQueue(new LoadScoreAction());
    }

    rootView = inflater.inflate(R.layout.fragment_score, container,
                                false);

    title = (TextView) rootView.findViewById(R.id.scoreTitle);
    selector1 = (Spinner) rootView.findViewById(R.id.scoreSelector1);
    selector2 = (Spinner) rootView.findViewById(R.id.scoreSelector2);
    
    // Stays the loading title until score data is present; overwritten just below when it already
    // is.
    title.setText(app.getLocalizedString(R.string.scoreLoading));

    filter = (EditText) rootView.findViewById(R.id.scoreFilter);
    ScoreData score = null;
    if (data != null) {
      score = data.getScore();
    }
    if (score != null) {
      title.setText(app.getLocalizedString(R.string.scoreTitle, score.time));
    }
    
    // Both spinners share this fragment as listener; onItemSelected tells them apart by view id.
    selector1.setOnItemSelectedListener(this);
    selector2.setOnItemSelectedListener(this);
    adapter1 = new ArrayAdapter<ScoreList>(getActivity(), android.R.layout.simple_spinner_item,
                                           new ArrayList<ScoreList>());
    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    selector1.setAdapter(adapter1);
    adapter2 = new ArrayAdapter<ScoreList>(getActivity(), android.R.layout.simple_spinner_item,
                                           new ArrayList<ScoreList>());
    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    selector2.setAdapter(adapter2);
    filter.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        filter(filter.getText().toString());
      }

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
    });

    ListView list = (ListView) rootView.findViewById(R.id.scoreListView);
    // Starts empty; rows arrive through onItemSelected.
    adapter = new ScoreAdapter(new ArrayList<ScoreItem>());
    list.setAdapter(adapter);

    setUpOptions();
    return rootView;
  }

  /**
   * Does nothing without score data. Otherwise resolves a pending area, reloads the first spinner
   * when its lists changed, then selects the pending first-level identifier; the resulting
   * selection reaches onItemSelected through the spinner listener.
   */
  void setUpOptions() {
    Data data = DominantApplication.getInstance().getData();
    ScoreData score = null;
    if (data != null) {
      score = data.getScore();
    }
    if (score == null) {
      return;
    }

    if (area1 != 0) {
      // If no sub-list matches, spinner1id becomes null and the pending first-level choice is
      // dropped.
      spinner1id = calcCountryIdFromArea1Id(score, area1);
      area1 = 0;
    }

    ArrayList<ScoreList> list = score.getList();
    // Changed data is detected by size or by new list objects. The lists already chosen then show
    // the rows of their new copies, unless a first-level selection is still pending or the chosen
    // list has not built its sub-lists yet; its own selection then shows the new copy. A pending
    // sub-list selection stays pending.
    if (list.size() != adapter1.getCount() || (list.size() > 0 && list.get(0) != adapter1.getItem(0))) {
      // Read before the first spinner is reloaded, so the previously chosen sub-list can be found
      // again.
      ScoreList chosen2 = (ScoreList) selector2.getSelectedItem();
      adapter1.clear();
      adapter1.addAll(list);
      if (adapter1 != null) {
        adapter1.notifyDataSetChanged();
      }
      int position = selector1.getSelectedItemPosition();
      // The old position may be -1 or beyond a shorter new list; either gives no chosen list.
      ScoreList chosen1 = position >= 0 && position < list.size() ? list.get(position) : null;
      boolean sub = chosen1 != null && chosen1.setSubSpinner;
      if (spinner1id == null && chosen1 != null && (chosen2 != null || !sub)) {
        // spinner2id is briefly set to the chosen sub-list so onItemSelected reselects the same
        // sub-list in the new copy, then the pending value is restored.
        String pending2 = spinner2id;
        if (sub) {
          spinner2id = chosen2.identifier;
        }
        onItemSelected(selector1, null, position, 0);
        spinner2id = pending2;
        if (sub) {
          // Loads the rows of the reselected sub-list directly instead of relying on a selection
          // callback.
          onItemSelected(selector2, null, selector2.getSelectedItemPosition(), 0);
        }
      }
    }
    // An identifier with no matching entry stays pending for the next call.
    if (spinner1id != null && adapter1 != null) {
      for (int i = 0; i < adapter1.getCount(); i++) {
        ScoreList score1 = adapter1.getItem(i);
        if (score1 != null && spinner1id.equals(score1.identifier)) {
          selector1.setSelection(i);
          spinner1id = null;
          return;
        }
      }
    }
  }

  void filter(String nameFilter) {
    // Nothing to filter before onCreateView has built the adapter.
    if (adapter == null) {
      return;
    }
    adapter.setFilter(nameFilter);
    adapter.notifyDataSetChanged();
  }
  
  @Override
  public void onDataChanged(Data data) {
    // Null data or data without scores changes nothing.
    if (data != null) {
      if (data.hasScoreData()) {
        title.setText(DominantApplication.getInstance()
                      .getLocalizedString(R.string.scoreTitle, data.getScore().time));
        setUpOptions();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }


  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    Object selected = parent.getItemAtPosition(position);
    if (selected instanceof ScoreList) {
      ScoreList scoreList = (ScoreList) selected;
      // The list shows the chosen list's own rows; a sub-list selection then replaces them.
      adapter.setData(scoreList.list);
      if (scoreList.setSubSpinner) {
        adapter2.clear();
        ArrayList<ScoreList> sub = scoreList.getSubList();
        if (sub != null) {
          // Sorts a copy, leaving the list held by scoreList in its own order.
          ArrayList<ScoreList> sorted = new ArrayList<ScoreList>(sub);
          Collections.sort(sorted);
          adapter2.addAll(sorted);
          boolean foundSelect = false;

          if (spinner2id != null) {
            for (int i = 0; i < adapter2.getCount(); i++) {
              ScoreList score1 = adapter2.getItem(i);
              if (score1 != null && spinner2id.equals(score1.identifier)) {
                selector2.setSelection(i);
                spinner2id = null;
                foundSelect = true;
                break;
              }
            }
          }
          // With no pending match the first sub-list entry is selected.
          if (!foundSelect) {
            selector2.setSelection(0);
          }
        }
      }
      if (parent.getId() == R.id.scoreSelector1) {
        Util.setStringSetting("score_spinner_1", scoreList.identifier);
      }
      if (parent.getId() == R.id.scoreSelector2) {
        // Position 0 of the sub spinner, including the automatic first-entry selection, never
        // overwrites the saved sub-list.
        if (position != 0) {
          Util.setStringSetting("score_spinner_2", scoreList.identifier);
        }
      }
    }
  }
}
