package company.km.syncdji.android.ui.fragment.preview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import company.km.syncdji.android.dji_service.view_models.ViewModelGallery;

import java.util.List;

/**
 * One FragmentMediaHolder page per gallery item; tracks the primary (current) page.
 */
public class AdapterImageGallery extends FragmentStatePagerAdapter {
    private final int _count;
    private FragmentMediaHolder _currentItem;

    public AdapterImageGallery(FragmentManager fm, ViewModelGallery model) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The list this adapter was made for: the gallery makes a new adapter for a new list, and a
        // pager must not see its count change before then.
        List<IModelGalleryItem> items = model.getContentLiveData().getValue();
        _count = items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return FragmentMediaHolder.newInstance(position);
    }

    @Override
    public int getCount() {
        return _count;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        _currentItem = (FragmentMediaHolder) object;
    }

    /**
     * @return the current page, or null before the first one is set.
     */
    public FragmentMediaHolder getCurrentItem() {
        return _currentItem;
    }
}
