/*
 * Callback invoked with the proficiency model that was selected.
 */
package com.apps.ondemand.app.ui.callbacks;

import com.apps.ondemand.app.data.models.ProficiencyModel;

public interface ProficiencyListener {

    void onProficiencySelected(ProficiencyModel proficiencyModel);
}
