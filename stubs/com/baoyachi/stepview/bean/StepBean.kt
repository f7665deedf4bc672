// Stand-in for StepView's StepBean (com.baoyachi.stepview.bean), which no registry here serves.
// Written from this app's callers.
package com.baoyachi.stepview.bean

/** A step: its name and state, -1 not done, 0 the current step (attention), 1 done. */
class StepBean(var name: String, var state: Int)
