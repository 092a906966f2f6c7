package company.km.syncdji.android.ui.fragment.styles;

/**
 * The style editor of the selected blobs ("TabBlobsStyleEditor"); its view model is built for
 * the grid (several blobs).
 */
public class FragmentDjiStyleGrid extends FragmentDjiStyle {
}
