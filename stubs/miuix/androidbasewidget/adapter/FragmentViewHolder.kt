package miuix.androidbasewidget.adapter

/**
 * Stand-in for the vendor UI SDK's fragment page holder: the holder of AndroidX's fragment pager adapter, which
 * the vendor's FragmentStateAdapter stand-in extends.
 */
typealias FragmentViewHolder = androidx.viewpager2.adapter.FragmentViewHolder
