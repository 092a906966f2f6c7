package company.km.syncdji.android.ui.fragment.main;

import company.km.syncdji.android.ui.fragment.fragment_adapters.ITabFragmentBaseCallback;

/**
 * The device list (location 6): the connected drone's media. Its actions go through the same
 * activity callback as the library's.
 */
public class FragmentDjiDevice extends FragmentDjiMediaList {

    @Override
    protected int getLocation() {
        return 6;
    }

    public interface IFragmentDjiDeviceCallback extends ITabFragmentBaseCallback {
    }
}
