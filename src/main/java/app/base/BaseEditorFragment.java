package app.base;

import androidx.fragment.app.Fragment;

/**
 * Common base type for the editor's tool panel fragments.
 */
public class BaseEditorFragment extends Fragment {
    public BaseEditorFragment() {
        // Required empty public constructor
    }
}
