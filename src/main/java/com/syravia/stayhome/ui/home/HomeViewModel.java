package com.syravia.stayhome.ui.home;

import com.syravia.stayhome.ui.dashboard.DashboardViewModel;

/**
 * The home screen's ViewModel: the same fixed text as the dashboard's.
 */
public class HomeViewModel extends DashboardViewModel {
}
