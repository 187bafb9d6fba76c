package androidx.databinding

/** Written by hand in place of the data-binding compiler's interface; this app binds no adapters. */
interface DataBindingComponent
