package symphony;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Model.SymphonyEffect;
import com.welrerio.wifi.R;

import java.util.ArrayList;
import java.util.List;

import model.SymphonyStep;

/**
 * The symphony effects by number (1..33, the order of SymphonyItemEditPopup2's effects), with
 * their names and the colours SymphonyStep's tables give each.
 */
public final class SymphonyEffectRepository {
    private SymphonyEffectRepository() {
    }

    public static List<SymphonyEffect> getAllEffects() {
        String[] names = App.getContext().getResources().getStringArray(R.array.symphony_effect_names);
        List<SymphonyEffect> effects = new ArrayList<>();
        for (int id = 1; id <= names.length; id++) {
            SymphonyEffect.UIType uiType = !SymphonyStep.hasForegroundColor(id) ? SymphonyEffect.UIType.IType_NoColor
                    : SymphonyStep.hasBackgroundColor(id) ? SymphonyEffect.UIType.UIType_ForegroundColor_BackgroundColor
                    : SymphonyEffect.UIType.UIType_Only_ForegroundColor;
            effects.add(new SymphonyEffect(id, names[id - 1], uiType));
        }
        return effects;
    }

    /** null when no effect has the number. */
    public static SymphonyEffect getEffectById(int id) {
        for (SymphonyEffect effect : getAllEffects()) {
            if (effect.id == id) {
                return effect;
            }
        }
        return null;
    }
}
